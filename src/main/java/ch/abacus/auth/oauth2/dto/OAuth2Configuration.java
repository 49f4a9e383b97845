package ch.abacus.auth.oauth2.dto;

import ch.abacus.auth.base.dto.AdditionalProperties;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * The fields of the OAuth2 configuration.
 * The "type" property selects the subtype; without it, an OpenID configuration is assumed.
 */
@JsonIgnoreProperties(ignoreUnknown = false)
@JsonSubTypes({
        // Unknown fields fail deserialization here, unlike the token DTOs; AdditionalProperties is
        // the base type. A missing "type" yields an OpenIDConfiguration.
        @JsonSubTypes.Type(name = "oauth2", value = OAuth2Configuration.class),
        @JsonSubTypes.Type(name = "openid1", value = OpenIDConfiguration.class)
})
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type",
        defaultImpl= OpenIDConfiguration.class)
public class OAuth2Configuration extends AdditionalProperties {

    /** JSON property key used to identify the authorization endpoint. **/
    @JsonProperty("authorization_endpoint")
    @Nonnull
    public URI authorizationEndpoint;

    /** JSON property key used to identify the registration endpoint. **/
    @JsonProperty("registration_endpoint")
    @Nonnull
    public URI registrationEndpoint;

    /** JSON property key used to identify the token endpoint. **/
    @JsonProperty("token_endpoint")
    @Nonnull
    public URI tokenEndpoint;
}
