/*
 * Adapts a core OAuth2Authenticator to Android. The constructor fills in default settings and a
 * device-based user agent, and backs flow state with an AndroidAuthStateRepository. It also
 * redirects the core authenticator's onStartActivity hook here, where the authorization URL is
 * opened in a web view or browser intent. Each start method builds AuthParams with a fresh state
 * id, then calls startFlow. That call stores the result receiver component and the caller's
 * Bundle, serialized as gzip plus Base64, in the auth state user data, which getAndroidUserData
 * later decodes. After destroy the context is gone, and launching an activity throws.
 */
package ch.abacus.android.auth.authenticator;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import ch.abacus.android.auth.AndroidOAuth;
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity;
import ch.abacus.android.auth.state.AndroidAuthStateRepository;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2Authenticator;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.openid.connect1.impl.SpringRestOpenID1Client;
import ch.abacus.auth.pkce.CodeChallengeMethod;
import ch.abacus.auth.state.AuthState;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nonnull;

/**
 * Authenticator for API's using OAuth 2.0 support on android.
 *
 */
public class AndroidAuthenticator {

    /**
     * Option flags travel unchanged through the int options argument of every start method to the
     * core authenticator's startFlow.
     */
    public static final int OPT_DEFAULT = 0;

    public static final int OPT_FORWARD_ERRORS = 1;

    /**
     * Key in auth state user data holding the flattened result receiver component
     */
    public static final String USER_DATA_RESULT_RECEIVER = AndroidAuthenticator.class.getName() + ":resultReceiver";

    /**
     * Key in auth state user data holding the serialized android user data bundle
     */
    public static final String USER_DATA_ANDROID_USER_DATA = AndroidAuthenticator.class.getName() + ":userData";

    private static final String TAG = AndroidAuthenticator.class.getName();

    /**
     * Needed to build and launch intents; destroy clears it, and onStartActivity then refuses to
     * run.
     */
    private Context context;
    private OAuth2Authenticator oAuth2Authenticator;

    /**
     * Both flags are read only when onStartActivity runs, so a change affects every launch after
     * it. enforceBrowserSelection matters only when the web view is off.
     */
    private boolean useInAppWebView = false;
    private boolean enforceBrowserSelection = false;

    /**
     * Receiver for stateless activities
     */
    private static ComponentName statelessErrorReceiver = null;

    /**
     * Initializes new authenticator
     */
    public AndroidAuthenticator(Context context, Settings settings) {
        // Fails with NullPointerException before any settings or repository are created.
        Objects.requireNonNull(context);

        // A null argument falls back to default Settings. Otherwise the code works on the clone,
        // so the userAgent assignment below writes to the clone rather than to the caller's
        // reference.
        if (settings == null) {
            settings = new Settings();
        } else {
            settings = settings.clone();
        }

        // Only when no user agent was given, it is built as "<brand> <model> (Android <release>)"
        // from the device build constants.
        if (settings.userAgent == null) {
            settings.userAgent =
                    Build.BRAND + " " +
                            Build.MODEL + " " +
                            "(Android " + Build.VERSION.RELEASE + ")";
        }

        this.context = context;

        // Each authenticator instance gets its own repository bound to this context; the core
        // authenticator keeps flow state through it.
        AndroidAuthStateRepository stateRepository = new AndroidAuthStateRepository(context);

        // The anonymous subclass forwards the core authenticator's request to show the
        // authorization URL to this class's onStartActivity. Subclasses can therefore override the
        // launch behaviour here.
        oAuth2Authenticator = new OAuth2Authenticator(settings, SpringRestOpenID1Client.class,
                stateRepository) {

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onStartActivity(URI authorizationUrl) {
                AndroidAuthenticator.this.onStartActivity(authorizationUrl);
            }
        };
    }

    public boolean isUseInAppWebView() {
        return useInAppWebView;
    }

    public void setUseInAppWebView(boolean useInAppWebView) {
        this.useInAppWebView = useInAppWebView;
    }

    public boolean isEnforceBrowserSelection() {
        return enforceBrowserSelection;
    }

    public void setEnforceBrowserSelection(boolean enforceBrowserSelection) {
        this.enforceBrowserSelection = enforceBrowserSelection;
    }

    /**
     * Initializes new authenticator with default settings
     */
    public AndroidAuthenticator(Context context) {
        this(context, null);
    }


    /**
     * Gets the underlying {@link OAuth2Authenticator}
     */
    public OAuth2Authenticator getOAuth2Authenticator() {
        return oAuth2Authenticator;
    }


    /**
     * Resolves the OpenID configuration of the issuer through the core authenticator's OAuth
     * client.
     */
    public OpenIDConfiguration getConfiguration(URI issuerUri) throws OAuthException {
        return oAuth2Authenticator.getOAuthClient().getConfiguration(issuerUri);
    }


    /**
     * Pure delegation to the static handler in AuthFlowActivity, which turns a result intent into
     * calls on the given callbacks.
     */
    public AuthFlowActivity.ResponseType handleResultIntent(Intent intent, AndroidAuthenticatorCallbacks callbacks) {
        return AuthFlowActivity.handleResultIntent(intent, callbacks);
    }


    /**
     * Common entry point for all start methods. resultReceiver must be non-null because it is
     * flattened below. The returned string is whatever the core startFlow returns, passed through
     * unchanged.
     */
    public String startFlow(OAuth2Authenticator.Flow flow, URI issuer,
            AuthParams authParams, ComponentName resultReceiver, int options, Bundle userData) throws OAuthException {

        Map<String, String> authStateUserData = new HashMap<>();

        // The flattened component name is stored as a string so it can live in the string-only
        // user data map.
        authStateUserData.put(USER_DATA_RESULT_RECEIVER, resultReceiver.flattenToString());
        // If serialization hits an IOException, serializeBundle returns null and that null is
        // stored. getAndroidUserData then yields null for this flow.
        authStateUserData.put(USER_DATA_ANDROID_USER_DATA, serializeBundle(userData));

        return oAuth2Authenticator.startFlow(flow, issuer, authParams, options, authStateUserData);
    }


    /**
     * Starts a new 'authorization code flow (code only)' flow.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startAuthorizationCodeFlowForCodeOnly(URI issuer, URI redirectUri, String clientId,
                                                        Set<String> scope, Set<String> optionalScope, ComponentName resultReceiver,
                                                        int options, Bundle userData, boolean enablePKCE) throws OAuthException {

        // The three builder methods fill the same parameters and differ only in the Flow passed to
        // startFlow. state comes from the core authenticator and also identifies the stored auth
        // state. prompt "login" and display "touch" are fixed, and SHA256 is set whether or not
        // PKCE is enabled.
        AuthParams authParams = new AuthParams();

        authParams.state = oAuth2Authenticator.createAuthStateId();
        authParams.clientId = clientId;
        authParams.redirectUri = redirectUri;
        authParams.responseType = "code";
        // Copying into a TreeSet gives the scopes a sorted order and detaches them from the
        // caller's set. A null set stays null, while a null element inside the set makes TreeSet
        // throw.
        authParams.scope = scope == null ? null : new TreeSet<>(scope);
        authParams.optionalScope = optionalScope == null ? null : new TreeSet<>(optionalScope);
        authParams.display = "touch";
        authParams.prompt = "login";
        authParams.usePKCE = enablePKCE;
        authParams.codeChallengeMethod = CodeChallengeMethod.SHA256;

        return startFlow(OAuth2Authenticator.Flow.AUTHORIZATION_CODE_FLOW_CODE_ONLY,
                issuer, authParams, resultReceiver, options, userData);
    }

    /**
     * Starts a new 'authorization code flow (code only)' flow without PKCE.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startAuthorizationCodeFlowForCodeOnly(URI issuer, URI redirectUri, String clientId,
                                                        Set<String> scope, Set<String> optionalScope,
                                                        ComponentName resultReceiver, int options, Bundle userData) throws OAuthException {

        // The overload without the flag runs the same flow with PKCE disabled.
        return startAuthorizationCodeFlowForCodeOnly(
                issuer, redirectUri, clientId, scope, optionalScope, resultReceiver, options, userData, false);
    }

    /**
     * Starts a new registration flow.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startRegistrationFlow(URI issuer, URI redirectUri, String clientId,
                                        Set<String> scope, Set<String> optionalScope, ComponentName resultReceiver,
                                        int options, Bundle userData, boolean enablePKCE) throws OAuthException {

        // Same parameter set as the code-only variant; only the registration Flow differs.
        AuthParams authParams = new AuthParams();

        authParams.state = oAuth2Authenticator.createAuthStateId();
        authParams.clientId = clientId;
        authParams.redirectUri = redirectUri;
        authParams.responseType = "code";
        authParams.scope = scope == null ? null : new TreeSet<>(scope);
        authParams.optionalScope = optionalScope == null ? null : new TreeSet<>(optionalScope);
        authParams.display = "touch";
        authParams.prompt = "login";
        authParams.usePKCE = enablePKCE;
        authParams.codeChallengeMethod = CodeChallengeMethod.SHA256;

        return startFlow(OAuth2Authenticator.Flow.REGISTRATION_FLOW,
                issuer, authParams, resultReceiver, options, userData);
    }

    /**
     * Starts a new registration flow without PKCE.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startRegistrationFlow(URI issuer, URI redirectUri, String clientId,
                                        Set<String> scope, Set<String> optionalScope, ComponentName resultReceiver,
                                        int options, Bundle userData) throws OAuthException {

        return startRegistrationFlow(issuer, redirectUri, clientId, scope, optionalScope, resultReceiver,
                options, userData, false);
    }


    /**
     * Starts a new 'authorization code flow' flow.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startAuthorizationCodeFlow(URI issuer, URI redirectUri, String clientId,
                                        Set<String> scope, Set<String> optionalScope, ComponentName resultReceiver,
                                        int options, Bundle userData, boolean enablePKCE) throws OAuthException {

        // Same parameter set as the code-only variant; only the full authorization code Flow
        // differs.
        AuthParams authParams = new AuthParams();

        authParams.state = oAuth2Authenticator.createAuthStateId();
        authParams.clientId = clientId;
        authParams.redirectUri = redirectUri;
        authParams.responseType = "code";
        authParams.scope = scope == null ? null : new TreeSet<>(scope);
        authParams.optionalScope = optionalScope == null ? null : new TreeSet<>(optionalScope);
        authParams.display = "touch";
        authParams.prompt = "login";
        authParams.usePKCE = enablePKCE;
        authParams.codeChallengeMethod = CodeChallengeMethod.SHA256;

        return startFlow(OAuth2Authenticator.Flow.AUTHORIZATION_CODE_FLOW,
                issuer, authParams, resultReceiver, options, userData);
    }


    /**
     * Starts a new 'authorization code flow' flow without PKCE.
     *
     * @param userData Application may use this bundle to add additional user data
     *
     * @throws OAuthException If the flow could not be started at all
     */
    public String startAuthorizationCodeFlow(URI issuer, URI redirectUri, String clientId,
                                        Set<String> scope, Set<String> optionalScope, ComponentName resultReceiver,
                                        int options, Bundle userData) throws OAuthException {

        // The overload without the flag runs the same flow with PKCE disabled.
        return startAuthorizationCodeFlow(issuer, redirectUri, clientId, scope, optionalScope, resultReceiver,
                options, userData, false);
    }


    /**
     * Synchronous variant that returns the token response directly; the overload below reports
     * through callbacks instead.
     */
    public TokenResponse completeTokenAuthorizationFlow(AuthState authState, CodeResponse codeResponse) throws OAuthException {
        return oAuth2Authenticator.completeTokenAuthorizationFlow(authState, codeResponse);
    }


    public void completeTokenAuthorizationFlow(AuthState authState, CodeResponse codeResponse, @Nonnull AndroidAuthenticatorCallbacks callbacks) throws OAuthException {
        oAuth2Authenticator.completeTokenAuthorizationFlow(authState, codeResponse, callbacks);
    }


    /**
     * Synchronous variant; the overload below delivers the result through the callbacks.
     */
    public TokenRefreshResponse refreshToken(URI issuer, String clientId, Set<String> scope, Set<String> optionalScope, String refreshToken) throws OAuthException {
        return oAuth2Authenticator.refreshToken(issuer, clientId, scope, optionalScope, refreshToken);
    }


    public void refreshToken(URI issuer, String clientId, Set<String> scope, Set<String> optionalScope, String refreshToken, @Nonnull AndroidAuthenticatorCallbacks callbacks) throws OAuthException {
        oAuth2Authenticator.refreshToken(issuer, clientId, scope, optionalScope, refreshToken, callbacks);
    }


    /**
     * Sets the global error receiver for stateless requests
     */
    public static synchronized void setStatelessErrorReceiver(ComponentName name) {
        // The receiver is static and synchronized, so one value is shared across all instances and
        // threads.
        statelessErrorReceiver = name;
    }


    public static synchronized ComponentName getStatelessErrorReceiver() {
        return statelessErrorReceiver;
    }


    /**
     * Retrieves the android user data that was part of the {@link AuthState} previously
     */
    public static Bundle getAndroidUserData(AuthState authState) {
        // Returns null when the state, its user data map or the stored entry is missing, or when
        // decoding fails. Each call deserializes a new Bundle.
        if (authState != null && authState.userData != null) {
            String val = authState.userData.get(USER_DATA_ANDROID_USER_DATA);
            if (val == null) {
                return null;
            }
            return deserializeBundle(val);
        }
        return null;
    }


    /**
     * Always call this function before discarding the instance
     */
    public void destroy() {
        // Only the context is released; the core authenticator and the flags stay. Any later
        // launch of an activity throws.
        context = null;
    }


    /**
     * Launches the specified new activity
     */
    protected void onStartActivity(URI authorizationUrl) {
        // Guards against use after destroy, since the launch below needs a live context.
        if (context == null) {
            throw new IllegalStateException("call to method of destroyed instance");
        }

        Intent intent;

        // The web view intent is chosen when useInAppWebView is set. Otherwise a browser intent is
        // built, honouring enforceBrowserSelection.
        if (useInAppWebView) {
            intent = AndroidOAuth.createWebViewIntent(context, Uri.parse(authorizationUrl.toString()));
        } else {
            intent = AndroidOAuth.createBrowserIntent(context, Uri.parse(authorizationUrl.toString()), enforceBrowserSelection);
        }

        // context is not an activity -> always start a new task
        if (!(context instanceof Activity)) {
            // Android requires this flag when startActivity is called from a non-Activity context
            // such as an Application or Service; without it the call fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }


    /**
     * Writes the bundle into a Parcel, gzips the marshalled bytes and Base64-encodes them so they
     * fit in the string user data map. On IOException it returns null, and the Parcel is recycled
     * in every case.
     */
    private static String serializeBundle(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gzos = new GZIPOutputStream(new BufferedOutputStream(baos));
            gzos.write(parcel.marshall());
            // Closing finishes the gzip stream and flushes the buffered stream. Reading baos
            // before this would give truncated, unreadable data.
            gzos.close();
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }


    /**
     * Reverses serializeBundle: Base64-decode, gunzip in 1 KiB chunks, unmarshall into a Parcel,
     * then read the Bundle. It returns null on IOException, for example corrupt gzip data.
     */
    private static Bundle deserializeBundle(String bundle) {
        Parcel parcel = Parcel.obtain();
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(bundle, Base64.DEFAULT)));

            byte[] buffer = new byte[1024];
            int len;

            while((len = gzis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }

            gzis.close();
            parcel.unmarshall(baos.toByteArray(), 0, baos.size());
            // unmarshall leaves the read position at the end of the data, so it must be rewound
            // before readBundle.
            parcel.setDataPosition(0);
            // This class's class loader is used so that Parcelable values inside the bundle can be
            // resolved when it is read back.
            return parcel.readBundle(AndroidAuthenticator.class.getClassLoader());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            parcel.recycle();
        }
    }
}
