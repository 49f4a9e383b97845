package ch.abacus.auth.oauth2;

import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;

import java.net.URI;

/**
 * The calls of an OAuth2 client to an authorization server.
 */
public interface OAuth2Client {

    /**
     * Builds the URI of the authorization endpoint the user agent is sent to.
     *
     * @param codeChallenge the PKCE code challenge, or null without PKCE
     */
    URI createAuthorizationUri(OAuth2Configuration configuration, String codeChallenge, AuthParams authParams) throws OAuthException;

    /**
     * Builds the URI of the registration page the user agent is sent to.
     */
    URI createRegistrationUri(OAuth2Configuration configuration, AuthParams authParams) throws OAuthException;

    /**
     * Exchanges an authorization code for tokens at the token endpoint.
     */
    TokenResponse getToken(OAuth2Configuration configuration, TokenAuthorizationRequest request) throws OAuthException;

    /**
     * Gets new tokens for a refresh token at the token endpoint.
     */
    TokenRefreshResponse refreshToken(OAuth2Configuration configuration, TokenRefreshRequest request) throws OAuthException;
}
