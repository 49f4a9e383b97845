/*
 * Drives AuthFlowActivity with redirect intents that carry an unknown state, an OAuth error, or a
 * code the token endpoint rejects. Each test checks what the user sees or which callback the
 * result receiver gets. storeAuthState writes the flow record that the redirect's state parameter
 * has to match, and redirect builds the activity from a VIEW intent on the callback URI. deliver
 * passes the intent the activity started to AndroidAuthenticator.handleResultIntent to capture
 * which callback fired. Only the last test starts StubServers, because only it exchanges a code
 * with the issuer.
 */
package ch.abacus.android.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import ch.abacus.android.auth.authenticator.AndroidAuthenticator;
import ch.abacus.android.auth.authenticator.AndroidAuthenticatorCallbacks;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.state.AndroidAuthStateRepository;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuth2Authenticator;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

import java.net.URI;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import stubs.server.StubServers;

/**
 * Error paths of the redirect handling in AuthFlowActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
// the JDK's TLS (which trusts the stand-in's certificate via javax.net.ssl.trustStore), not Conscrypt's
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthFlowErrorTest {

    /**
     * The stored redirectUri and the intents built by redirect both use this value, so each
     * redirect arrives on the callback URI of the state the test stored.
     */
    static final String REDIRECT = "ch.deepbox://oauth2/redirect";

    /** Stores the state of a started flow as OAuth2Authenticator.startFlow does. */
    static void storeAuthState(String state, String issuer, int options) {
        Application app = RuntimeEnvironment.getApplication();
        AuthState authState = new AuthState();
        authState.authParams = new AuthParams();
        authState.authParams.state = state;
        authState.authParams.clientId = "deepbox-client-android";
        authState.authParams.redirectUri = URI.create(REDIRECT);
        authState.flow = OAuth2Authenticator.Flow.AUTHORIZATION_CODE_FLOW;
        authState.instanceUri = URI.create(issuer);
        authState.options = options;
        authState.timeCreated = System.currentTimeMillis();
        // The receiver is kept as a flattened component name in the user data; the tests later
        // read the flow's result intent as the next started activity.
        authState.userData = Collections.singletonMap(AndroidAuthenticator.USER_DATA_RESULT_RECEIVER,
                new ComponentName(app, "ch.abacus.Receiver").flattenToString());
        new AndroidAuthStateRepository(app).addAuthState(authState);
    }

    static AuthFlowActivity redirect(String query) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(REDIRECT + "?" + query));
        // setup runs create, start and resume, so the activity has already handled the query when
        // it is returned.
        return Robolectric.buildActivity(AuthFlowActivity.class, intent).setup().get();
    }

    /** Hands the result intent the flow sent to the app's AndroidAuthenticator; returns the error or null. */
    static ErrorInfo[] deliver(Intent result, Object[] received) {
        // The one-element array lets the anonymous callback write the error out. It stays null
        // when a success callback fires, which fills received[0] instead.
        final ErrorInfo[] error = new ErrorInfo[1];
        new AndroidAuthenticator(RuntimeEnvironment.getApplication()).handleResultIntent(result, new AndroidAuthenticatorCallbacks() {
            @Override public void onCodeReceived(AuthState authState, CodeResponse response, Bundle userData) { received[0] = response; }
            @Override public void onTokenReceived(AuthState authState, TokenResponse response, Bundle userData) { received[0] = response; }
            @Override public void onTokenRefreshed(AuthState authState, TokenRefreshResponse response, Bundle userData) { received[0] = response; }
            @Override public void onError(AuthState authState, ErrorInfo errorInfo, Bundle userData) { error[0] = errorInfo; }
        });
        return error;
    }

    @Test
    public void unknownOrReusedStateIsShownAsInvalidAuthState() {
        AuthFlowActivity activity = redirect("state=unknown&code=c");
        TextView title = activity.findViewById(R.id.status_title_text);
        // No state named 'unknown' was stored, so the activity shows the invalid-state title
        // itself and starts nothing for a receiver.
        assertEquals(activity.getString(R.string.error_title_invalid_auth_state), title.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void errorParamsOfTheCallbackReachTheReceiver() {
        // OPT_FORWARD_ERRORS makes the error reach the receiver's onError. No server runs for this
        // issuer, because the redirect carries an error and no code to exchange.
        storeAuthState("s1", "https://127.0.0.1:1/realm", AndroidAuthenticator.OPT_FORWARD_ERRORS);
        // one-character values count as well
        redirect("state=s1&error=access_denied&error_description=x");

        // The result intent is read at once without polling, so the error path has already queued
        // it when setup returned.
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Object[] received = new Object[1];
        ErrorInfo error = deliver(result, received)[0];
        assertEquals(AuthErrorType.OAUTH_AUTHORIZATION_ERROR, error.getErrorType());
        assertEquals(OAuth2.AuthorizationCodeGrantError.ACCESS_DENIED, error.getOAuthError());
        assertEquals("x", error.getOAuthErrorResponse().errorDescription);
        assertNull(received[0]);
        // the state is used once
        assertNull(new AndroidAuthStateRepository(RuntimeEnvironment.getApplication()).peekAuthState("s1"));
    }

    @Test
    public void errorResponseOfTheTokenEndpointReachesTheReceiver() throws Exception {
        StubServers.start();
        try {
            storeAuthState("s2", StubServers.getIssuerUrl(), AndroidAuthenticator.OPT_FORWARD_ERRORS);
            // The token endpoint does not know the code 'unknown', so the exchange ends in
            // invalid_grant. The result intent comes later, which is why awaitStartedActivity
            // polls for it.
            redirect("state=s2&code=unknown");

            Object[] received = new Object[1];
            ErrorInfo error = deliver(SignInFlowTest.awaitStartedActivity(), received)[0];
            assertEquals(AuthErrorType.OAUTH_TOKEN_ERROR, error.getErrorType());
            assertEquals(OAuth2.TokenError.INVALID_GRANT, error.getOAuthError());
            assertNull(received[0]);
        } finally {
            // In finally, so the servers stop even when an assertion fails and the next test can
            // start them again.
            StubServers.stop();
        }
    }
}
