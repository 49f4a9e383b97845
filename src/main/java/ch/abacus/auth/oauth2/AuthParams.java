/*
 * Serializable holder for the settings of one authorization request: client id, response type,
 * redirect URI, state, required and optional scopes, PKCE choice and prompt options, plus
 * extraProperties for further name-value pairs.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.pkce.CodeChallengeMethod;

import java.io.Serializable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AuthParams implements Serializable {
    public String clientId;
    public String responseType;
    public URI redirectUri;
    public String state;
    public Set<String> scope;
    public Set<String> optionalScope;
    @SuppressWarnings("WeakerAccess")
    public Long maxAge;
    public boolean usePKCE;
    public CodeChallengeMethod codeChallengeMethod;
    public String prompt;
    public String display;
    public Map<String,String> extraProperties = new HashMap<>();
}
