package ch.abacus.auth.openid.connect1.dto;

import ch.abacus.auth.oauth2.dto.OAuth2Configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.net.URI;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The fields of the OpenIDConnectv1.0 configuration.
 */
public class OpenIDConfiguration extends OAuth2Configuration {

    /** JSON property key used to identify the scopes supported. **/
    @JsonProperty("scopes_supported")
    @Nullable
    public Set<String> scopesSupported;

    /** JSON property key used to identify the issuer. **/
    @JsonProperty("issuer")
    @Nonnull
    public URI issuer;

    /** JSON property key used to identify the user info endpoint. **/
    @JsonProperty("userinfo_endpoint")
    @Nullable
    public URI userinfoEndpoint;
}
