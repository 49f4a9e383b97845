/*
 * Mutable record with public fields and no checks. OAuth2Authenticator.startFlow fills it and
 * stores it in the repository. completeTokenAuthorizationFlow later reads instanceUri, authParams
 * and codeVerifier from it to build the token request.
 */
package ch.abacus.auth.state;

import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2Authenticator;

import java.net.URI;
import java.util.Map;

/**
 * State of a started flow, kept (as JSON, see {@link ch.abacus.auth.Serialization}) from the start
 * of the flow until its callback arrives and handed to the flow's callbacks.
 */
public class AuthState {

    /** the parameters of the authorization request; authParams.state is the state id */
    public AuthParams authParams;

    /** creation time (milliseconds since the epoch) */
    public long timeCreated;

    /** data of the application, given back with the result */
    public Map<String, String> userData;

    /**
     * The flow that created this state, set by startFlow.
     */
    public OAuth2Authenticator.Flow flow;

    /** settings of the client that started the flow */
    public Settings clientSettings;

    /** issuer of the authorization server */
    public URI instanceUri;

    /**
     * Copied unchanged from the options argument of startFlow; it is not interpreted here.
     */
    public int options;

    /** the PKCE code verifier, or null without PKCE */
    public String codeVerifier;
}
