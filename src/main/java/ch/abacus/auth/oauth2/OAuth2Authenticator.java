/*
 * Drives OAuth 2.0 flows through an OpenID1Client created by reflection from the settings.
 * startFlow fetches the issuer configuration, builds the authorization or registration URI and
 * stores an AuthState in the repository. Only then does it hand the URI to onStartActivity. Later,
 * completeTokenAuthorizationFlow rebuilds the token request from that stored state alone.
 * refreshToken needs no state. Each operation has a throwing form and a callback form; the
 * callback form turns OAuthException into onError with its ErrorInfo.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.pkce.PkceHelper;
import ch.abacus.auth.state.AuthState;
import ch.abacus.auth.state.AuthStateRepository;

import com.google.common.io.BaseEncoding;

import java.net.URI;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;

/**
 * The OAuth 2.0 flows of a client: starts a flow (discovery, PKCE, authorization or registration
 * URI, stored {@link AuthState}), completes it (code -> tokens) and refreshes tokens. Opening the
 * authorization URI is left to {@link #onStartActivity(URI)}.
 */
public abstract class OAuth2Authenticator {

    /**
     * The chosen flow is stored in AuthState.flow when the flow starts.
     */
    public enum Flow {
        /** authorization code flow, the code is exchanged for tokens */
        AUTHORIZATION_CODE_FLOW,
        /** authorization code flow, the code itself is the result */
        AUTHORIZATION_CODE_FLOW_CODE_ONLY,
        /** registration page, then like the authorization code flow */
        REGISTRATION_FLOW
    }

    /**
     * One shared generator for the state ids made by createAuthStateId.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Settings settings;
    private final OpenID1Client oAuthClient;
    /**
     * Receives every AuthState created by startFlow.
     */
    private final AuthStateRepository authStateRepository;

    /**
     * @param clientClass client implementation, created with its {@code (Settings)} constructor
     * @throws IllegalArgumentException if the client cannot be created with these settings
     */
    public OAuth2Authenticator(Settings settings, Class<? extends OpenID1Client> clientClass,
                               AuthStateRepository authStateRepository) {
        this.settings = settings;
        this.authStateRepository = authStateRepository;
        try {
            // getConstructor finds only a public constructor taking exactly Settings. A missing
            // constructor and an exception thrown inside it (wrapped as InvocationTargetException)
            // both end in IllegalArgumentException.
            this.oAuthClient = clientClass.getConstructor(Settings.class).newInstance(settings);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create client " + clientClass.getName(), e);
        }
    }

    /**
     * Opens the authorization (or registration) URI in a user agent.
     */
    protected abstract void onStartActivity(URI authorizationUrl);

    public OpenID1Client getOAuthClient() {
        return oAuthClient;
    }

    /**
     * A new random state id (128 bits, base64url).
     */
    public String createAuthStateId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        // 16 bytes encode to 22 base64url characters without padding (128 / 6 rounds up to 22).
        return BaseEncoding.base64Url().omitPadding().encode(bytes);
    }

    /**
     * Starts a flow: looks up the issuer's configuration, creates the PKCE verifier and challenge
     * if {@code authParams.usePKCE}, stores the auth state under {@code authParams.state} and opens
     * the authorization (or registration) URI.
     *
     * @return the state id
     */
    public String startFlow(Flow flow, URI issuer, AuthParams authParams, int options,
                            Map<String, String> userData) throws OAuthException {
        // If discovery throws, the method exits before anything is stored or opened.
        OpenIDConfiguration configuration = oAuthClient.getConfiguration(issuer);

        // The verifier stays null for the registration flow and when PKCE is off, so
        // AuthState.codeVerifier is null in those cases.
        String codeVerifier = null;
        URI uri;
        if (flow == Flow.REGISTRATION_FLOW) {
            // the registration page takes no code challenge
            uri = oAuthClient.createRegistrationUri(configuration, authParams);
        } else {
            String codeChallenge = null;
            // codeChallengeMethod is read only when usePKCE is set.
            if (authParams.usePKCE) {
                codeVerifier = PkceHelper.generateCodeVerifier();
                codeChallenge = PkceHelper.createCodeChallenge(codeVerifier, authParams.codeChallengeMethod);
            }
            uri = oAuthClient.createAuthorizationUri(configuration, codeChallenge, authParams);
        }

        AuthState authState = new AuthState();
        authState.authParams = authParams;
        // The start time is taken from the wall clock in milliseconds.
        authState.timeCreated = System.currentTimeMillis();
        authState.userData = userData;
        authState.flow = flow;
        authState.clientSettings = settings;
        authState.instanceUri = issuer;
        authState.options = options;
        authState.codeVerifier = codeVerifier;
        // The state is stored before the URI is opened, so it already exists when the user agent
        // starts. A URI-building failure above leaves nothing stored.
        authStateRepository.addAuthState(authState);

        onStartActivity(uri);
        // The returned id is authParams.state, not a new createAuthStateId value, so the caller
        // must have set it in authParams.
        return authParams.state;
    }

    /**
     * Exchanges the code of the callback for tokens (with the flow's PKCE code verifier).
     */
    public TokenResponse completeTokenAuthorizationFlow(AuthState authState, CodeResponse codeResponse) throws OAuthException {
        // The configuration is fetched again from the issuer saved in the state, so completion
        // needs only the stored AuthState.
        OpenIDConfiguration configuration = oAuthClient.getConfiguration(authState.instanceUri);

        TokenAuthorizationRequest request = new TokenAuthorizationRequest();
        request.clientId = authState.authParams.clientId;
        request.redirectUri = authState.authParams.redirectUri;
        request.grantType = OAuth2.GRANT_TYPE_AUTHORIZATION_CODE;
        request.code = codeResponse.code;
        // The verifier saved at start lets the server check it against the challenge it received.
        // It is null when PKCE was off.
        request.codeVerifier = authState.codeVerifier;
        // Scopes come from the parameters saved at the start, not from the code response.
        request.scope = authState.authParams.scope;
        request.optionalScope = authState.authParams.optionalScope;
        return oAuthClient.getToken(configuration, request);
    }

    /**
     * Like {@link #completeTokenAuthorizationFlow(AuthState, CodeResponse)}, the result or the
     * error goes to the callbacks.
     */
    public void completeTokenAuthorizationFlow(AuthState authState, CodeResponse codeResponse, AuthenticatorCallbacks callbacks) {
        TokenResponse tokenResponse;
        try {
            // Only OAuthException is caught; runtime exceptions still reach the caller.
            tokenResponse = completeTokenAuthorizationFlow(authState, codeResponse);
        } catch (OAuthException e) {
            callbacks.onError(authState, e.getErrorInfo());
            // Returning here means exactly one of onError or onTokenReceived is called.
            return;
        }
        callbacks.onTokenReceived(authState, tokenResponse);
    }

    /**
     * Gets new tokens for the refresh token from the issuer's token endpoint.
     */
    public TokenRefreshResponse refreshToken(URI issuer, String clientId, Set<String> scope,
                                             Set<String> optionalScope, String refreshToken) throws OAuthException {
        // Configuration is fetched for every refresh; nothing is cached here.
        OpenIDConfiguration configuration = oAuthClient.getConfiguration(issuer);

        TokenRefreshRequest request = new TokenRefreshRequest();
        request.clientId = clientId;
        request.grantType = OAuth2.GRANT_TYPE_REFRESH_TOKEN;
        request.refreshToken = refreshToken;
        request.scope = scope;
        request.optionalScope = optionalScope;
        return oAuthClient.refreshToken(configuration, request);
    }

    /**
     * Like {@link #refreshToken(URI, String, Set, Set, String)}, the result or the error goes to
     * the callbacks (without an auth state).
     */
    public void refreshToken(URI issuer, String clientId, Set<String> scope, Set<String> optionalScope,
                             String refreshToken, AuthenticatorCallbacks callbacks) {
        TokenRefreshResponse tokenRefreshResponse;
        try {
            tokenRefreshResponse = refreshToken(issuer, clientId, scope, optionalScope, refreshToken);
        } catch (OAuthException e) {
            // The null auth state marks a refresh, which is not tied to a started flow.
            callbacks.onError(null, e.getErrorInfo());
            return;
        }
        callbacks.onTokenRefreshed(null, tokenRefreshResponse);
    }
}
