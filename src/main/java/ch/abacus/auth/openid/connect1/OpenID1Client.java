package ch.abacus.auth.openid.connect1;

import ch.abacus.auth.oauth2.OAuth2Client;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Wrapper for the calls to the OAuth2 servers.
 */
public interface OpenID1Client extends OAuth2Client {

    /** Path to the openid configuration file.
     *  This constant may be used to build an url out of a base url of a tenant/organization. **/
    String OPENID_CONFIG_PATH = "/.well-known/openid-configuration";

    /** The client is requesting the OP to pass the email claims. */
    String SCOPE_EMAIL = "email";

    /** Do Open ID Connect requests. */
    String SCOPE_OPENID = "openid";

    /** The client is (initially) requesting the OP to pass the phone number claims. */
    String SCOPE_PHONE = "phone";

    /** The client is (initially) requesting the OP to pass the profile claims. */
    String SCOPE_PROFILE = "profile";

    /**
     * Gets the configuration for the given organisation.
     *
     * Please be aware, that this call returns the cached openid configuration, if there is one.
     *
     * @param organisation the organisation to get the configuration for (may not be null)
     * @return the relevant OAuth2 configuration
     * @throws OAuthException
     */
    OpenIDConfiguration getConfiguration(URI organisation) throws OAuthException;

    /**
     * Returns null when the configuration has no userinfo endpoint; a 400 response becomes a token
     * error.
     */
    @Nullable
    ObjectNode getUserInfo(@Nonnull OpenIDConfiguration configuration, @Nonnull String accessToken) throws OAuthException;

}
