/*
 * Holds the OAuth client id, the redirect URI and the scope names. It builds a fixed scope set and
 * a scope for each client number.
 */
package ch.abacus.android.deepscan.auth;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

public class AbaOAuth {

    public static final String CLIENT_ID_DEEPBOX = "deepbox-client-android";

    public static final String AUTHCB_URI_ABACLIK = "ch.abaclik://redirect/oauthcb";

    public static final String SCOPE_DEEPBOX = "deep.box";
    public static final String SCOPE_OPENID = "openid";
    public static final String SCOPE_OFFLINE_ACCESS = "offline_access";
    public static final String SCOPE_EMAIL = "email";
    /**
     * Immutable set, so callers cannot change it; it iterates in the order added, starting with
     * openid.
     */
    private static final Set<String> DEEPBOX_SCOPES = new ImmutableSet.Builder().add(SCOPE_OPENID).add(SCOPE_OFFLINE_ACCESS).add(SCOPE_EMAIL).add(SCOPE_DEEPBOX).build();

    public static Set<String> getScopesDeepBox() {
        return DEEPBOX_SCOPES;
    }

    /**
     * Parses the text as a long, so text that is not a number throws NumberFormatException; "42"
     * gives "abacus.client.42".
     */
    public static String getMandantScope(String mandant) {
        return getMandantScope(Long.parseLong(mandant));
    }

    public static String getMandantScope(long mandant) {
        return "abacus.client." + mandant;
    }

}
