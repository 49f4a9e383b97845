package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response object of the token endpoint. Unknown JSON fields (e.g. refresh_expires_in) are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    //The access token.
    @JsonProperty("access_token")
    public String accessToken;

    //The type of the access token, e.g. "Bearer".
    @JsonProperty("token_type")
    public String tokenType;

    //Lifetime of the access token in seconds.
    @JsonProperty("expires_in")
    public Long expiresIn;

    //The refresh token.
    @JsonProperty("refresh_token")
    public String refreshToken;

    //The OpenID Connect ID token.
    @JsonProperty("id_token")
    public String idToken;

    /** granted scope, space separated. **/
    @JsonProperty("scope")
    public String scope;
}
