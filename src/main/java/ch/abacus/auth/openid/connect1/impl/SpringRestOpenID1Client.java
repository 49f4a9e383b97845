/*
 * Talks to an OAuth2 or OpenID Connect server over HTTP through a RestClient whose error handler
 * lets 400 responses come back as normal results. getConfiguration fetches the discovery document
 * under an organisation URI and caches it per URI. That configuration then supplies the endpoints
 * the other methods use: authorization and registration URIs are only built locally as query
 * strings, while getToken, refreshToken and getUserInfo call the token and userinfo endpoints.
 * Response bodies are read as strings and parsed with the shared ObjectMapper, 400 bodies as
 * ErrorResponse. Transport and parse failures leave as OAuthException through wrapException.
 */
package ch.abacus.auth.openid.connect1.impl;

import ch.abacus.android.rest.rest.RestClient;
import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.client.Settings;
import ch.abacus.auth.oauth2.AuthParams;
import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.OAuthException;
import ch.abacus.auth.oauth2.dto.ErrorResponse;
import ch.abacus.auth.oauth2.dto.OAuth2Configuration;
import ch.abacus.auth.oauth2.dto.TokenAuthorizationRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshRequest;
import ch.abacus.auth.oauth2.dto.TokenRefreshResponse;
import ch.abacus.auth.oauth2.dto.TokenResponse;
import ch.abacus.auth.openid.connect1.OpenID1Client;
import ch.abacus.auth.openid.connect1.dto.OpenIDConfiguration;
import ch.abacus.auth.pkce.PkceHelper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * OAuth2 client implementation, by using android-rest module (Spring Android wrapper).
 */
public class SpringRestOpenID1Client implements OpenID1Client {

    //Constant for the ASCII charset.
    private static final String URL_ENCODING_CHARSET = "ASCII";

    /** map (organisation code) to openid configurations. **/
    private final Map<URI, OpenIDConfiguration> openIDConfigurations = new ConcurrentHashMap<>();

    /** Object mapper for reading JSON. **/
    private ObjectMapper objectMapper;

    /** REST client. */
    private RestClient restClient;

    /**
     * Constructor.
     * @throws IllegalArgumentException if the settings are not valid.
     */
    public SpringRestOpenID1Client(Settings settings) {
        // The mapper is shared by every call; it parses response bodies, which arrive as plain
        // strings because the converters set below only handle form data and strings.
        objectMapper = new ObjectMapper();
        restClient = new RestClient();
        // The form converter writes the MultiValueMap request bodies as form-encoded data, and the
        // string converter reads each response body as a String that is later parsed with
        // objectMapper.
        restClient.setMessageConverters(ImmutableList.of(new FormHttpMessageConverter(), new StringHttpMessageConverter()));
        //remove the default http 400 handler, as this is needed for OAuth2.
        restClient.setErrorHandler(new DefaultResponseErrorHandler() {
            @Override
            protected boolean hasError(HttpStatus statusCode) {
                // A 400 is not treated as an error, so exchange returns it and callers can parse
                // the OAuth2 error body; for other 4xx and 5xx statuses the default handler still
                // throws an HttpStatusCodeException, whose status wrapException passes on.
                return statusCode != HttpStatus.BAD_REQUEST && super.hasError(statusCode);
            }
        });
        try {
            // Any failure while applying the settings surfaces as IllegalArgumentException, so a
            // badly configured client fails at construction.
            restClient.applySettings(settings);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Constructor, uses default settings.
     */
    public SpringRestOpenID1Client() {
        this(null);
    }

    /**
     * Returns the cached configuration when there is one; otherwise it fetches the discovery
     * document below the organisation URI, parses it, caches it and returns it.
     */
    @Override
    public OpenIDConfiguration getConfiguration(URI organisation) throws OAuthException {
        // The cache is keyed by the organisation URI exactly as passed, not by the request URI
        // built below, so two spellings of the same address get separate entries;
        // ConcurrentHashMap rejects a null key, so a null organisation throws NullPointerException
        // here.
        OpenIDConfiguration ret = openIDConfigurations.get(organisation);
        if (ret != null) {
            return ret;
        }

        //build URI in case that embedded user name or password are set.
        URI requestURI;
        try {
            requestURI = buildUri(organisation, OPENID_CONFIG_PATH);
        } catch (URISyntaxException e) {
            //this should never happen, but just in case.
            throw new OAuthException(AuthErrorType.INVALID_PARAMETERS, null, e);
        }

        //empty request body
        MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        try {
            // The GET carries an empty form map as body and no headers.
            final ResponseEntity<String> exchange = restClient.exchange(
                    requestURI, HttpMethod.GET, new HttpEntity<>(parameters, (MultiValueMap) null), String.class);
            // Because the error handler lets 400 through, the status must still be checked before
            // the body is parsed.
            if (exchange.getStatusCode() != HttpStatus.OK) {
                throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "Request failed: " + exchange.getStatusCode(), null);
            }

            ret = objectMapper.readValue(exchange.getBody(), OpenIDConfiguration.class);
            // Concurrent first calls for the same organisation may each fetch the document; the
            // last put wins, and later calls return the cached copy without a network request.
            openIDConfigurations.put(organisation, ret);
            if (ret != null) {
                return ret;
            } else {
                throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "response was null", null);
            }
        } catch (Exception e) {
            // A 404 on the discovery path means the server offers no OpenID configuration there,
            // so it is reported as NOT_SUPPORTED rather than as a generic HTTP error.
            if (e instanceof HttpStatusCodeException && HttpStatus.NOT_FOUND.equals(((HttpStatusCodeException) e).getStatusCode())) {
                throw new OAuthException(AuthErrorType.NOT_SUPPORTED, null, e);
            } else {
                throw wrapException(e);
            }
        }
    }

    @Nullable
    @Override
    public ObjectNode getUserInfo(@Nonnull final OpenIDConfiguration configuration, @Nonnull final String accessToken) throws OAuthException {
        // Without a userinfo endpoint in the configuration no request is made and null is
        // returned.
        if (configuration.userinfoEndpoint != null) {
            try {
                //Prepare request headers
                final MultiValueMap<String, String> headerParameters = new LinkedMultiValueMap<>();
                // The access token is sent as a bearer credential in the Authorization header; the
                // request has no body.
                headerParameters.set("Authorization", "Bearer " + accessToken);
                ResponseEntity<String> exchange = restClient.exchange(configuration.userinfoEndpoint, HttpMethod.GET, new HttpEntity<MultiValueMap<String, String>>(null, headerParameters), String.class);
                // A 200 yields the parsed JSON object and a 400 an exception built from the
                // ErrorResponse body; any other status the error handler lets through, such as
                // another 2xx or a 3xx, falls out of the switch to the UNKNOWN_ERROR exception.
                switch(exchange.getStatusCode()) {
                    case OK: {
                        final ObjectNode ret = objectMapper.readValue(exchange.getBody(), ObjectNode.class);
                        return ret;
                    }
                    case BAD_REQUEST:
                        throw OAuthException.forTokenError(objectMapper.readValue(exchange.getBody(), ErrorResponse.class));
                }
                throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + exchange.getStatusCode(), null);
            } catch (RestClientException e) {
                throw wrapException(e);
            } catch (IOException e) {
                throw wrapException(e);
            }
        } else {
            return null;
        }
    }

    /**
     * Keeps the scheme, host, port and query of base, appends newPath to its path and drops user
     * info and fragment. Runs of slashes collapse and empty segments vanish: base path /a//b/ plus
     * newPath /c gives /a/b/c. An absent port stays -1, which the URI constructor treats as
     * undefined, and an empty result path becomes null so nothing follows the host.
     */
    private URI buildUri(URI base, String newPath) throws URISyntaxException {
        String fragment = base.getFragment();

        String scheme = base.getScheme();
        String userInfo = base.getUserInfo();
        String host = base.getHost();
        int port = base.getPort();
        String query = base.getQuery();

        String path = base.getPath();
        if (userInfo != null) {
            userInfo = null; // no user info
        }

        StringBuilder sb = new StringBuilder();
        if (path != null) {
            // Splitting an absolute path on "/+" yields a leading empty string, which the isEmpty
            // check skips.
            String[] split = path.split("/+");
            for (String item : split) {
                if (item != null && !item.isEmpty()) {
                    sb.append('/');
                    sb.append(item);
                }
            }
        }

        if (newPath != null) {
            String[] split = newPath.split("/+");
            for (String item : split) {
                if (item != null && !item.isEmpty()) {
                    sb.append('/');
                    sb.append(item);
                }
            }
        }
        path = sb.toString();
        if (path.length() == 0) {
            path = null;
        }
        if (fragment != null) {
            fragment = null;
        }

        // getPath and getQuery return decoded values; this constructor quotes any illegal
        // characters in them again.
        return new URI(scheme, userInfo, host, port, path, query, fragment);
    }

    /**
     * Builds the browser URI for the authorization request on the configured authorization
     * endpoint, adding only parameters whose values are non-null; each value is URL-encoded here,
     * which is why the builder is later told the components are already encoded.
     */
    @Override
    public URI createAuthorizationUri(OAuth2Configuration configuration, String codeChallenge, final AuthParams authParams) throws OAuthException {
        try {

            UriComponentsBuilder builder = UriComponentsBuilder.newInstance().uri(configuration.authorizationEndpoint);

            if (authParams.state != null) {
                builder.queryParam("state", URLEncoder.encode(authParams.state, URL_ENCODING_CHARSET));
            }
            if (authParams.clientId != null) {
                builder.queryParam("client_id", URLEncoder.encode(authParams.clientId, URL_ENCODING_CHARSET));
            }
            if (authParams.redirectUri != null) {
                builder.queryParam("redirect_uri", URLEncoder.encode(authParams.redirectUri.toString(), URL_ENCODING_CHARSET));
            }

            if (authParams.responseType != null) {
                builder.queryParam("response_type", URLEncoder.encode(authParams.responseType, URL_ENCODING_CHARSET));
            }

            // The challenge method is sent only together with a challenge, so a null codeChallenge
            // leaves out both PKCE parameters.
            if (codeChallenge != null) {
                builder.queryParam("code_challenge", URLEncoder.encode(codeChallenge, URL_ENCODING_CHARSET));
                builder.queryParam("code_challenge_method", URLEncoder.encode(PkceHelper.getCodeChallengeMethodAsRequestParam(authParams.codeChallengeMethod), URL_ENCODING_CHARSET));
            }

            // Required and optional scopes are merged into one scope parameter; URLEncoder writes
            // spaces as '+' and a literal '+' as %2B, so every remaining '+' stands for a space
            // and is rewritten as %20.
            final Set<String> scope = OAuth2.mergeScopeSets(authParams.scope, authParams.optionalScope);
            if (scope != null) {
                builder.queryParam("scope", URLEncoder.encode(OAuth2.scopeSetToString(scope), URL_ENCODING_CHARSET).replaceAll("\\+", "%20"));
            }

            if (authParams.maxAge != null) {
                // A number needs no encoding, so max_age is added as is.
                builder.queryParam("max_age", Long.toString(authParams.maxAge));
            }
            if (authParams.display != null) {
                builder.queryParam("display", URLEncoder.encode(authParams.display, URL_ENCODING_CHARSET));
            }
            if (authParams.prompt != null) {
                builder.queryParam("prompt", URLEncoder.encode(authParams.prompt, URL_ENCODING_CHARSET));
            }

            if(authParams.extraProperties != null) {
                for(Map.Entry<String, String> entry : authParams.extraProperties.entrySet()) {
                    // Only values are encoded, keys are added as given; queryParam appends, so a
                    // key that repeats a standard parameter produces a second value for that name
                    // instead of replacing it.
                    builder.queryParam(entry.getKey(), URLEncoder.encode(entry.getValue(), URL_ENCODING_CHARSET));
                }
            }

            // the query parameters are already encoded, so do not encode them twice.
            URI uri = URI.create(builder.build(true).toUriString());

            return uri;
        } catch (UnsupportedEncodingException e) {
            throw wrapException(e);
        }
    }

    @Override
    public URI createRegistrationUri(final OAuth2Configuration configuration, final AuthParams authParams) throws OAuthException {

        try {
            // derive the registration endpoint from the authorization endpoint
            final String codeRegistrationStr = configuration.authorizationEndpoint.toString().replaceAll("/auth$", "/registrations");
            // Example: an endpoint ending in .../openid-connect/auth becomes
            // .../openid-connect/registrations; an endpoint not ending in /auth is used unchanged.
            final URI uriRegistration = new URI(codeRegistrationStr);

            UriComponentsBuilder builder = UriComponentsBuilder.newInstance().uri(uriRegistration);

            // Unlike the authorization URI, no PKCE parameters are added; the other parameters
            // follow the same null checks and encoding rules.
            if (authParams.state != null) {
                builder.queryParam("state", URLEncoder.encode(authParams.state, URL_ENCODING_CHARSET));
            }
            if (authParams.clientId != null) {
                builder.queryParam("client_id", URLEncoder.encode(authParams.clientId, URL_ENCODING_CHARSET));
            }
            if (authParams.redirectUri != null) {
                builder.queryParam("redirect_uri", URLEncoder.encode(authParams.redirectUri.toString(), URL_ENCODING_CHARSET));
            }

            if (authParams.responseType != null) {
                builder.queryParam("response_type", URLEncoder.encode(authParams.responseType, URL_ENCODING_CHARSET));
            }

            final Set<String> scope = OAuth2.mergeScopeSets(authParams.scope, authParams.optionalScope);
            if (scope != null) {
                builder.queryParam("scope", URLEncoder.encode(OAuth2.scopeSetToString(scope), URL_ENCODING_CHARSET).replaceAll("\\+", "%20"));
            }

            if (authParams.maxAge != null) {
                builder.queryParam("max_age", Long.toString(authParams.maxAge));
            }
            if (authParams.display != null) {
                builder.queryParam("display", URLEncoder.encode(authParams.display, URL_ENCODING_CHARSET));
            }
            if (authParams.prompt != null) {
                builder.queryParam("prompt", URLEncoder.encode(authParams.prompt, URL_ENCODING_CHARSET));
            }

            if(authParams.extraProperties != null) {
                for(Map.Entry<String, String> entry : authParams.extraProperties.entrySet()) {
                    builder.queryParam(entry.getKey(), URLEncoder.encode(entry.getValue(), URL_ENCODING_CHARSET));
                }
            }
            // the query parameters are already encoded, so do not encode them twice.
            return URI.create(builder.build(true).toUriString());
        } catch (UnsupportedEncodingException | URISyntaxException e) {
            throw wrapException(e);
        }
    }


    /**
     * Exchanges an authorization code for tokens by POSTing a form to the token endpoint; only
     * non-null request fields are sent, and no scope parameter is sent even though request.scope
     * is used to check the response.
     */
    @Override
    public TokenResponse getToken(OAuth2Configuration configuration, TokenAuthorizationRequest request) throws OAuthException {
        final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        if (request.clientId != null) {
            parameters.set("client_id", request.clientId);
        }
        if (request.redirectUri != null) {
            parameters.set("redirect_uri", request.redirectUri.toString());
        }
        if (request.grantType != null) {
            parameters.set("grant_type", request.grantType);
        }
        if (request.code != null) {
            parameters.set("code", request.code);
        }
        if (request.codeVerifier != null) {
            parameters.set("code_verifier", request.codeVerifier);
        }
        try {
            ResponseEntity<String> exchange = restClient.exchange(configuration.tokenEndpoint, HttpMethod.POST, new HttpEntity<>(parameters, (MultiValueMap) null), String.class);
            switch(exchange.getStatusCode()) {
                case OK: {
                    TokenResponse ret = objectMapper.readValue(exchange.getBody(), TokenResponse.class);
                    // The scope string granted in the response is parsed and compared with the
                    // requested scope; optional scopes are not passed to the check.
                    OAuth2.checkGrantedScopes(request.scope, OAuth2.scopeSetFromString(ret.scope));
                    return ret;
                }
                case BAD_REQUEST:
                    // A 400 carries an OAuth2 error document, which becomes the thrown
                    // OAuthException.
                    throw OAuthException.forTokenError(objectMapper.readValue(exchange.getBody(), ErrorResponse.class));
            }
            // Reached for statuses the error handler lets through other than 200 and 400, such as
            // another 2xx or a 3xx.
            throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + exchange.getStatusCode(), null);
        } catch (RestClientException e) {
            throw wrapException(e);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }

    /**
     * Same flow as getToken but for the refresh grant; here the merged scope set is sent, while
     * the granted-scope check again uses only request.scope.
     */
    @Override
    public TokenRefreshResponse refreshToken(OAuth2Configuration configuration, TokenRefreshRequest request) throws OAuthException {
        final MultiValueMap<String, String> parameters = new LinkedMultiValueMap<>();

        if (request.clientId != null) {
            parameters.set("client_id", request.clientId);
        }
        if (request.grantType != null) {
            parameters.set("grant_type", request.grantType);
        }
        if (request.refreshToken != null) {
            parameters.set("refresh_token", request.refreshToken);
        }
        final Set<String> scope = OAuth2.mergeScopeSets(request.scope, request.optionalScope);
        if (scope != null) {
            // The form converter encodes the body, so the value is set as it is.
            parameters.set("scope", OAuth2.scopeSetToString(scope));
        }

        try {
            final ResponseEntity<String> exchange = restClient.exchange(configuration.tokenEndpoint, HttpMethod.POST, new HttpEntity<>(parameters, (MultiValueMap) null), String.class);
            switch(exchange.getStatusCode()) {
                case OK: {
                    // The body is parsed into the TokenRefreshResponse subtype so the declared
                    // return type holds, although it adds no fields to TokenResponse.
                    TokenRefreshResponse ret = objectMapper.readValue(exchange.getBody(), TokenRefreshResponse.class);
                    OAuth2.checkGrantedScopes(request.scope, OAuth2.scopeSetFromString(ret.scope));
                    return ret;
                }
                case BAD_REQUEST:
                    throw OAuthException.forTokenError(objectMapper.readValue(exchange.getBody(), ErrorResponse.class));
            }
            throw new OAuthException(AuthErrorType.UNKNOWN_ERROR, "internal error: unimplemented status code " + exchange.getStatusCode(), null);
        } catch (RestClientException e) {
            throw wrapException(e);
        } catch (IOException e) {
            throw wrapException(e);
        }
    }


    /**
     * Wrap the given exception in a OAuthException.
     * For HTTP status errors, the status code is passed along.
     *
     * @param exception the exception to handle
     * @return OAuthException ready to be thrown
     */
    private static OAuthException wrapException(Exception exception) {
        // Only an HttpStatusCodeException carries a status, passed as its integer value, e.g. 401
        // for an unauthorized response; any other exception, including IO and parse errors, passes
        // null.
        return OAuthException.forHttpError(exception, exception instanceof HttpStatusCodeException ? ((HttpStatusCodeException) exception).getStatusCode().value() : null);
    }


}
