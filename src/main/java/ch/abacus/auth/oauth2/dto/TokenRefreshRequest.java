package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Set;

/**
 * Scope and optionalScope are merged and sent as one space-separated "scope" parameter.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRefreshRequest {

    //Client ID assigned to this application by the OP.
    public String clientId;

    //The grant type, e.g. "refresh_token".
    public String grantType;

    //The refresh token.
    public String refreshToken;

    /** requested scope. **/
    public Set<String> scope;

    /** optionally requested scope. **/
    public Set<String> optionalScope;
}
