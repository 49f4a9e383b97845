package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * OAuth2 error response, from the token endpoint's JSON body or the callback URI's parameters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorResponse {

    //The error code, e.g. "invalid_grant".
    @JsonProperty("error")
    public String error;

    //Human-readable text about the error.
    @JsonProperty("error_description")
    public String errorDescription;

    //URI of a page about the error.
    @JsonProperty("error_uri")
    public String errorUri;
}
