package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.net.URI;
import java.util.Set;

/**
 * Sent as form parameters, not JSON; scope and optionalScope are not sent and only serve to check
 * the granted scopes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenAuthorizationRequest {

    //Client ID assigned to this application by the OP.
    public String clientId;

    //The grant type, e.g. "authorization_code".
    public String grantType;

    //The authorization code.
    public String code;

    //Redirection URI, as was passed in previous requests.
    public URI redirectUri;

    //The PKCE code verifier.
    public String codeVerifier;

    /** requested scope. **/
    public Set<String> scope;

    /** optionally requested scope. **/
    public Set<String> optionalScope;
}
