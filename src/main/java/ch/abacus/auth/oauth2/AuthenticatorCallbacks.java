/*
 * Receives the outcome of each OAuth2 step along with the AuthState it belongs to: a received
 * code, a token, a refreshed token, or an ErrorInfo on failure.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.CodeResponse;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.state.AuthState;

/**
 * Represents callbacks of the OAuth2 Authorization Code Flow, used internally.
 */
public interface AuthenticatorCallbacks {
    void onTokenReceived(AuthState authState, TokenResponse tokenResponse);
    void onCodeReceived(AuthState authState, CodeResponse codeResponse);
    void onTokenRefreshed(AuthState authState, TokenRefreshResponse tokenRefreshResponse);
    void onError(AuthState authState, ErrorInfo errorInfo);
}
