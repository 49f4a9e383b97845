package ch.abacus.auth.oauth2.dto;

/**
 * Response object for token refresh calls.
 */
public class TokenRefreshResponse extends TokenResponse {

}
