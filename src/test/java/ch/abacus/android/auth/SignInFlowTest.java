/*
 * Runs a full authorization-code sign-in through AndroidAuthenticator against StubServers: once
 * through the system browser and once through AuthenticationWebViewActivity. The browser test then
 * refreshes the token and reads userinfo. signIn starts the flow and recovers the authorization
 * URL from the started intent or from the WebView. StubServers.authorize turns that URL into the
 * callback URI, which signIn feeds to AuthFlowActivity before collecting the token from
 * handleResultIntent. Servers start before and stop after each test. awaitStartedActivity is
 * shared with AuthFlowErrorTest for waiting on the result intent.
 */
package ch.abacus.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.authenticator.activity.AuthenticationWebViewActivity;
import ch.abacus.android.deepscan.auth.AbaOAuth;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.auth.state.AuthState;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServers;

/**
 * Sign-in with the authorization code flow and PKCE, as the app runs it, against the sign-in
 * stand-in: discovery, authorization URL, redirect into AuthFlowActivity, code -> tokens, refresh,
 * userinfo; and the same sign-in in AuthenticationWebViewActivity (Robolectric's WebView loads no
 * page: the test fetches the URL it was given and hands the redirect to its WebViewClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the JDK's TLS (which trusts the stand-in's certificate via javax.net.ssl.trustStore), not Conscrypt's
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SignInFlowTest {

    private static final String REDIRECT = "ch.deepbox://oauth2/redirect";

    @Before
    public void startServers() {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    /** Waits for the intent AuthFlowActivity sends to the result receiver once its work is done. */
    static Intent awaitStartedActivity() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // 200 rounds with a 50 ms sleep allow roughly ten seconds. Each round first idles the main
        // looper so that work posted to it runs before the check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Starts the flow as the app does and lets the stand-in approve it in the browser (or in
     * AuthenticationWebViewActivity); returns the tokens the result receiver gets.
     */
    static TokenResponse signIn(AndroidAuthenticator authenticator, URI issuer, boolean inAppWebView) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle userData = new Bundle();
        userData.putString("title", "Anna");
        // Set before the flow starts, because it decides whether the started intent opens the
        // browser or the WebView activity, as the two branches below expect.
        authenticator.setUseInAppWebView(inAppWebView);

        // The returned state names the stored flow, and the browser branch checks it against the
        // authorization URL. The bundle with the title travels with the flow and must come back
        // unchanged in onTokenReceived.
        String state = authenticator.startAuthorizationCodeFlow(issuer, URI.create(REDIRECT), AbaOAuth.CLIENT_ID_DEEPBOX,
                AbaOAuth.getScopesDeepBox(), null, new ComponentName(app, "ch.abacus.Receiver"), 0, userData, true);

        Intent opened = shadowOf(app).getNextStartedActivity();
        Intent callback;
        if (inAppWebView) {
            // the login page in the WebView redirects to the callback URI, which the activity hands on
            AuthenticationWebViewActivity activity = Robolectric.buildActivity(AuthenticationWebViewActivity.class, opened).setup().get();
            WebView webView = activity.findViewById(R.id.web_view);
            // The shadow records the URL passed to loadUrl, and StubServers.authorize turns that
            // authorization URL into the redirect URI the server answers with.
            final Uri redirect = Uri.parse(StubServers.authorize(shadowOf(webView).getLastLoadedUrl()));
            // The hand-built request is a main-frame redirect to the callback URI, as the login
            // page would cause. The intent the client starts for it is read back as the callback.
            webView.getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
                @Override public Uri getUrl() { return redirect; }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return true; }
                @Override public boolean hasGesture() { return false; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
            });
            callback = shadowOf(app).getNextStartedActivity();
        } else {
            // the browser opens the authorization URL and is redirected back into the app
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            Uri authorizationUri = opened.getData();
            assertEquals(state, authorizationUri.getQueryParameter("state"));
            // S256 means the PKCE code challenge is a SHA-256 hash of the verifier, which the
            // token request later has to present.
            assertEquals("S256", authorizationUri.getQueryParameter("code_challenge_method"));
            // The same VIEW intent the browser would fire after approval, built from the redirect
            // StubServers.authorize returns.
            callback = new Intent(Intent.ACTION_VIEW, Uri.parse(StubServers.authorize(authorizationUri.toString())));
        }
        Robolectric.buildActivity(AuthFlowActivity.class, callback).setup();

        final TokenResponse[] token = new TokenResponse[1];
        final Bundle[] receivedUserData = new Bundle[1];
        // The result intent arrives only after AuthFlowActivity has exchanged the code, so it is
        // awaited. onError turns any flow error into a failure carrying its message.
        AuthFlowActivity.ResponseType type = authenticator.handleResultIntent(awaitStartedActivity(), new AndroidAuthenticatorCallbacks() {
            @Override public void onCodeReceived(AuthState authState, CodeResponse response, Bundle data) { }
            @Override public void onTokenRefreshed(AuthState authState, TokenRefreshResponse response, Bundle data) { }
            @Override public void onError(AuthState authState, ErrorInfo errorInfo, Bundle data) { throw new AssertionError(errorInfo.getMessage()); }
            @Override public void onTokenReceived(AuthState authState, TokenResponse response, Bundle data) {
                token[0] = response;
                receivedUserData[0] = data;
            }
        });
        // TOKEN rather than a code response shows that the activity did the code exchange itself
        // before reporting.
        assertEquals(AuthFlowActivity.ResponseType.TOKEN, type);
        assertEquals("Anna", receivedUserData[0].getString("title"));
        assertNotNull(token[0].accessToken);
        return token[0];
    }

    @Test
    public void signInRefreshAndUserInfo() throws Exception {
        URI issuer = URI.create(StubServers.getIssuerUrl());
        AndroidAuthenticator authenticator = new AndroidAuthenticator(RuntimeEnvironment.getApplication(), null);
        TokenResponse token = signIn(authenticator, issuer, false);

        TokenRefreshResponse refreshed = authenticator.refreshToken(issuer, AbaOAuth.CLIENT_ID_DEEPBOX,
                AbaOAuth.getScopesDeepBox(), null, token.refreshToken);
        // A different access token shows the refresh token was accepted and a new token issued.
        assertNotEquals(token.accessToken, refreshed.accessToken);

        // A separate OpenID client reads the discovery document and calls userinfo with the
        // refreshed token, checking that the new token works there as well.
        SpringRestOpenID1Client client = new SpringRestOpenID1Client(null);
        OpenIDConfiguration configuration = client.getConfiguration(issuer);
        ObjectNode userInfo = client.getUserInfo(configuration, refreshed.accessToken);
        assertTrue(userInfo.get("email").asText().contains("@"));
        authenticator.destroy();
    }

    @Test
    public void signInInAppWebView() throws Exception {
        AndroidAuthenticator authenticator = new AndroidAuthenticator(RuntimeEnvironment.getApplication(), null);
        signIn(authenticator, URI.create(StubServers.getIssuerUrl()), true);
        authenticator.destroy();
    }
}
