/*
 * Holds the authorization code read from a JSON response, skipping any unknown properties.
 */
package ch.abacus.auth.oauth2.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CodeResponse {

    //The authorization code.
    @JsonProperty("code")
    public String code;
}
