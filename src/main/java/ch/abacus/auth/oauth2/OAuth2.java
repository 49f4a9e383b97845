/*
 * Gathers OAuth2 helpers: scope conversion, comparison and merging; the standard error codes as
 * two enums implementing Error; and building or reading callback URIs. Scope strings are split on
 * spaces into sorted sets. determineMissingScopes compares required scopes against granted ones,
 * and checkGrantedScopes turns any gap into an OAuthException of type INCOMPLETE_SCOPE_ERROR. The
 * error enums carry ErrorInfo flags that ErrorInfo merges with its AuthErrorType. Jackson stores
 * an Error under its type name in a property called class.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.URIUtils;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class OAuth2 {
    public static final String GRANT_TYPE_AUTHORIZATION_CODE = "authorization_code";
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * An unmodifiable set holding only http, so callers cannot add schemes at runtime.
     */
    public static final Set<String> DISALLOWED_CALLBACK_URI_SCHEMES =
            Collections.unmodifiableSet(Collections.singleton("http"));

    /**
     * Jackson writes each enum's TYPE constant into a property named class and reads it back to
     * pick the enum; any unknown properties are ignored when reading.
     */
    @JsonTypeInfo(use=JsonTypeInfo.Id.NAME,include=JsonTypeInfo.As.PROPERTY,property="class")
    @JsonSubTypes({
            @JsonSubTypes.Type(value = OAuth2.AuthorizationCodeGrantError.class, name = OAuth2.AuthorizationCodeGrantError.TYPE),
            @JsonSubTypes.Type(value = OAuth2.TokenError.class, name = OAuth2.TokenError.TYPE)
    })
    @JsonIgnoreProperties(ignoreUnknown = true)
    public interface Error extends Serializable {
        public String getType();
        public String getKey();
        public String getDefaultDescription();
        public int getFlags();
    }

    /**
     * Rebuilds an Error from the pair that getType and getKey return. A known type with an unknown
     * key gives null, while an unknown or null type throws.
     */
    public static Error getError(String type, String key) {
        // The types are the Jackson subtype names of Error.
        if (AuthorizationCodeGrantError.TYPE.equals(type))
            return AuthorizationCodeGrantError.forKey(key);
        else if (TokenError.TYPE.equals(type))
            return TokenError.forKey(key);
        throw new IllegalArgumentException("type not supported: " + type);
    }

    /** stringify a scope set */
    public static String scopeSetToString(Set<String> scopes) {
        // Joins the scopes in the set's iteration order with single spaces. An empty set gives an
        // empty string, and a null set throws NullPointerException.
        StringBuilder sb = new StringBuilder();
        for (String s:scopes){
            if (sb.length()>0) sb.append(' ');
            sb.append(s);
        }
        return sb.toString();
    }

    /** break down a scope string into a {@link java.util.TreeSet} of scopes */
    @Nullable
    public static Set<String> scopeSetFromString(@Nullable String claims) {
        if (claims == null) return null;
        // Splits on runs of spaces, so "b  a b" gives {a, b}. A leading space adds an empty-string
        // scope, and an empty string gives a set holding only the empty string.
        return new TreeSet<>(Arrays.asList(claims.split("[ ]+")));
    }

    /**
     * Returns the missing scopes in {@code required} that are not found in {@code granted},
     * as a {@link java.util.TreeSet} of the missing scopes.
     */
    @Nonnull
    public static Set<String> determineMissingScopes(@Nullable Set<String> required, @Nullable Set<String> granted) {
        Set<String> missing = new TreeSet<>();
        // nothing is considered missing unless both sets are given
        if (granted!=null && required != null) {
            missing.addAll(required);
            missing.removeAll(granted);
        }
        return missing;
    }

    /**
     * Returns the missing scopes in {@code required} that are not found in {@code granted},
     * as a {@link java.util.TreeSet} of the missing scopes.
     */
    @Nonnull
    public static Set<String> determineMissingScopes(@Nullable String required, @Nullable String granted) {
        // A null granted string is treated as granting exactly what was required, so nothing is
        // missing. For example, required "read write" and granted "read" give {write}.
        if (granted == null)
            granted = required;
        Set<String> grantedSet = scopeSetFromString(granted);
        Set<String> requiredSet = scopeSetFromString(required);
        return determineMissingScopes(requiredSet, grantedSet);
    }

    public static void checkGrantedScopes(@Nullable Set<String> required, @Nullable Set<String> granted) throws OAuthException {
        // Returns normally when nothing is missing; otherwise it throws.
        throwMissingScopeException(determineMissingScopes(required,granted));
    }

    public static void checkGrantedScopes(@Nullable String required, @Nullable String granted) throws OAuthException {
        throwMissingScopeException(determineMissingScopes(required,granted));
    }

    private static void throwMissingScopeException(@Nonnull Set<String> missingScopes)
            throws OAuthException
    {
        if (!missingScopes.isEmpty()) {
            // The message lists the scopes in sorted order; missing {write, admin} reads "Missing
            // scope: admin write".
            throw new OAuthException(
                    new ErrorInfo(AuthErrorType.INCOMPLETE_SCOPE_ERROR,null,null,
                            "Missing scope: " + scopeSetToString(missingScopes)));
        }
    }

    /** merge sets, return null if all are null */
    @Nullable
    @SafeVarargs
    public static Set<String> mergeScopeSets(@Nullable Set<String>... sets) {
        // Stays null until the first non-null set is found. Merging only nulls, no arguments or a
        // null array gives null, while merging one empty set gives an empty set.
        Set<String> result = null;
        if (sets != null) {
            for (Set<String> set:sets) {
                if (set != null) {
                    if (result == null) result = new TreeSet<>();
                    result.addAll(set);
                }
            }
        }
        return result;
    }


    /**
     * Wire strings of the OAuth2 error codes. Both error enums build on them, so one string maps
     * to a constant in whichever enum the context calls for.
     */
    public enum ErrorKey {
        INVALID_REQUEST("invalid_request"),
        UNAUTHORIZED_CLIENT("unauthorized_client"),
        ACCESS_DENIED("access_denied"),
        UNSUPPORTED_RESPONSE_TYPE("unsupported_response_type"),
        INVALID_SCOPE("invalid_scope"),
        SERVER_ERROR("server_error"),
        TEMPORARILY_UNAVAILABLE("temporarily_unavailable"),
        INVALID_CLIENT("invalid_client"),
        INVALID_GRANT("invalid_grant"),
        UNSUPPORTED_GRANT_TYPE("unsupported_grant_type");

        public final String key;

        ErrorKey(String key) {
            this.key = key;
        }
    }

    /**
     * Errors reported by the authorization step, each with a default text and flags. ACCESS_DENIED
     * has no flags, so on its own it is neither fatal nor retried.
     */
    public enum AuthorizationCodeGrantError implements Error {
        INVALID_REQUEST(ErrorKey.INVALID_REQUEST,
                "The request is missing a required parameter, includes an invalid parameter value, includes a parameter more than once, or is otherwise malformed.",
                ErrorInfo.FLAG_FATAL_ERROR),
        UNAUTHORIZED_CLIENT(ErrorKey.UNAUTHORIZED_CLIENT,
                "The client is not authorized to request an authorization code using this method.",
                ErrorInfo.FLAG_FATAL_ERROR),
        ACCESS_DENIED(ErrorKey.ACCESS_DENIED,
                "The resource owner or authorization server denied the request."),
        UNSUPPORTED_RESPONSE_TYPE(ErrorKey.UNSUPPORTED_RESPONSE_TYPE,
                "The authorization server does not support obtaining an authorization code using this method.",
                ErrorInfo.FLAG_FATAL_ERROR),
        INVALID_SCOPE(ErrorKey.INVALID_SCOPE,
                "The requested scope is invalid, unknown, or malformed.",
                ErrorInfo.FLAG_FATAL_ERROR),
        SERVER_ERROR(ErrorKey.SERVER_ERROR,
                "The authorization server encountered an unexpected condition that prevented it from fulfilling the request.",
                ErrorInfo.FLAG_POSSIBLY_TEMPORARY
                ),
        TEMPORARILY_UNAVAILABLE(ErrorKey.TEMPORARILY_UNAVAILABLE,
                "The authorization server is currently unable to handle the request due to a temporary overloading or maintenance of the server.",
                ErrorInfo.FLAG_POSSIBLY_TEMPORARY);

        /**
         * Both the Jackson subtype name and the type string that getError accepts.
         */
        public static final String TYPE = "grant_error";
        public final String key;
        public final String defaultDescription;
        public final int flags;

        /**
         * Only the wire string of the ErrorKey is stored.
         */
        AuthorizationCodeGrantError(ErrorKey key, String defaultDescription, int flags) {
            this.key = key.key;
            this.defaultDescription = defaultDescription;
            this.flags = flags;
        }

        AuthorizationCodeGrantError(ErrorKey key, String defaultDescription) {
            this(key,defaultDescription,0);
        }

        @Override
        public String getType() {
            return TYPE;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getDefaultDescription() {
            return defaultDescription;
        }

        @Override
        public int getFlags() {
            return flags;
        }

        /**
         * Linear search on the wire string. It returns null for an unknown key, including null,
         * because error.key is never null and equals(null) is false.
         */
        public static AuthorizationCodeGrantError forKey(String key) {
            for (AuthorizationCodeGrantError error :values()) {
                if (error.key.equals(key))
                {
                    return error;
                }
            }
            return null;
        }
    }


    /**
     * Errors of a token request. INVALID_GRANT has no flags, unlike the fatal codes around it, so
     * ErrorInfo neither marks it fatal nor retries it.
     */
    public enum TokenError implements Error {
        INVALID_REQUEST(ErrorKey.INVALID_REQUEST,
                "The request is missing a required parameter, includes an invalid parameter value, includes a parameter more than once, or is otherwise malformed.",
                ErrorInfo.FLAG_FATAL_ERROR),
        INVALID_CLIENT(ErrorKey.INVALID_CLIENT,
                "Client authentication failed (e.g., unknown client, no client authentication included, or unsupported authentication method).",
                ErrorInfo.FLAG_FATAL_ERROR),
        INVALID_GRANT(ErrorKey.INVALID_GRANT,
                "The provided authorization grant (e.g., authorization code, resource owner credentials) or refresh token is invalid, expired, revoked, does not match the redirection URI used in the authorization request, or was issued to another client."),
        UNAUTHORIZED_CLIENT(ErrorKey.UNAUTHORIZED_CLIENT,
                "The authenticated client is not authorized to use this authorization grant type.",
                ErrorInfo.FLAG_FATAL_ERROR),
        ACCESS_DENIED(ErrorKey.ACCESS_DENIED,
                "The authenticated client's access is denied.",
                ErrorInfo.FLAG_FATAL_ERROR),
        TEMPORARILY_UNAVAILABLE(ErrorKey.TEMPORARILY_UNAVAILABLE,
                "The authenticated client's access is temporarily unavailable.",
                ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
        UNSUPPORTED_GRANT_TYPE(ErrorKey.UNSUPPORTED_GRANT_TYPE,
                "The authorization grant type is not supported by the authorization server.",
                ErrorInfo.FLAG_FATAL_ERROR),
        INVALID_SCOPE(ErrorKey.INVALID_SCOPE,
                "The requested scope is invalid, unknown, malformed, or exceeds the scope granted by the resource owner.",
                ErrorInfo.FLAG_FATAL_ERROR);

        public static final String TYPE = "token_error";
        public final String key;
        public final String defaultDescription;
        public final int flags;

        TokenError(ErrorKey key, String defaultDescription, int flags) {
            this.key = key.key;
            this.defaultDescription = defaultDescription;
            this.flags = flags;
        }

        TokenError(ErrorKey key, String defaultDescription) {
            this(key,defaultDescription,0);
        }

        @Override
        public String getType() {
            return TYPE;
        }

        @Override
        public String getKey() {
            return key;
        }

        @Override
        public String getDefaultDescription() {
            return defaultDescription;
        }

        @Override
        public int getFlags() {
            return flags;
        }

        /**
         * Same lookup as AuthorizationCodeGrantError.forKey: null for any unmatched key, including
         * null.
         */
        public static TokenError forKey(String key) {
            for (TokenError error :values()) {
                if (error.key.equals(key))
                {
                    return error;
                }
            }
            return null;
        }
    }

    /**
     * Create a modified callback uri by appending the state and optionally the code
     * to {@code callbackUri} as query parameters.
     *
     * @param state the state value, must not be null
     * @param code the code value, only needs to be specified for non-error response, otherwise may be null
     * @return {@link URI} object for the modified callback uri
     */
    public static URI createCallbackUri(String state, String code, URI callbackUri) {
        // The state is checked first; callbackUri must also be non-null, or the call to
        // toASCIIString throws.
        Objects.requireNonNull(state);
        try {
            StringBuilder b = new StringBuilder();
            // State and code are form-encoded with URLEncoder, so a space becomes +; state "a b"
            // with code x appends "?state=a+b&code=x".
            b.append(callbackUri.toASCIIString())
                    .append("?state=")
                    .append(URLEncoder.encode(state, "UTF-8"));
            if (code != null) {
                b.append("&code=").append(URLEncoder.encode(code, "UTF-8"));
            }
            return URI.create(b.toString());
        } catch (UnsupportedEncodingException e) {
            // Java platforms must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads the OAuth error parameters from a callback result uri.
     *
     * @return the error response, or null if the uri carries no error parameters
     */
    public static ErrorResponse callbackResultUriToErrorResponse(URI callbackResultUri) {
        // Each value comes from URIUtils.getQueryParam, so an empty value counts as absent;
        // ?error=access_denied gives a response with only error set.
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.error = URIUtils.getQueryParam(callbackResultUri, "error");
        errorResponse.errorDescription = URIUtils.getQueryParam(callbackResultUri, "error_description");
        errorResponse.errorUri = URIUtils.getQueryParam(callbackResultUri, "error_uri");
        // Null only when all three are absent, so a lone error_description or error_uri still
        // yields a response.
        if (errorResponse.error == null
                && errorResponse.errorDescription == null
                && errorResponse.errorUri == null)
        {
            errorResponse = null;
        }
        return errorResponse;
    }
}
