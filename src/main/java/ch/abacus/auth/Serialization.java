/*
 * Single configured Jackson mapper behind three static helpers. toJson writes any object. fromJson
 * and fromJsonNode read a string or tree back into a given type, and both return null for null
 * input. Every JsonProcessingException is rethrown unchecked with the original as cause. ErrorInfo
 * gets its mapping from a mix-in instead of annotations on the class itself.
 */
package ch.abacus.auth;

import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON (Jackson) form of the objects the auth flow stores and passes between components:
 * auth states, parameters, settings, responses and {@link ErrorInfo}. Failures are thrown as
 * {@link IllegalArgumentException}.
 */
public class Serialization {

    /**
     * Turning off the unknown-property failure lets stored JSON that has extra properties still
     * load. The mix-in attaches the annotations below to ErrorInfo.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .addMixIn(ErrorInfo.class, ErrorInfoMixIn.class);

    /**
     * ErrorInfo has final fields and no default constructor: it is read back through its
     * constructor; the computed properties (flags, fatal, message) are not written.
     */
    private abstract static class ErrorInfoMixIn {
        /**
         * This constructor's parameter types must match an ErrorInfo constructor for Jackson to
         * use it. Its property names must equal those the getters write, or stored errors could
         * not be read back.
         */
        @JsonCreator
        ErrorInfoMixIn(@JsonProperty("errorType") AuthErrorType errorType,
                       @JsonProperty("oAuthErrorResponse") ErrorResponse oAuthErrorResponse,
                       @JsonProperty("oAuthError") OAuth2.Error oAuthError,
                       @JsonProperty("detailMessage") String detailMessage) {
        }

        /**
         * Jackson's default naming would turn getOAuthErrorResponse into "oauthErrorResponse". The
         * explicit name keeps it equal to the creator parameter.
         */
        @JsonProperty("oAuthErrorResponse")
        abstract ErrorResponse getOAuthErrorResponse();

        /**
         * Same as above: without the explicit name, the written name would differ from the
         * "oAuthError" parameter.
         */
        @JsonProperty("oAuthError")
        abstract OAuth2.Error getOAuthError();

        @JsonIgnore
        abstract int getFlags();

        @JsonIgnore
        abstract boolean isFatal();

        @JsonIgnore
        abstract String getMessage();
    }

    /**
     * Any write failure, such as a type Jackson cannot serialize, reaches the caller as
     * IllegalArgumentException.
     */
    public static String toJson(Object value) {
        try {
            return OBJECT_MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the object, or null if {@code json} is null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            // Parse errors and type mismatches are both JsonProcessingExceptions here, so both
            // become IllegalArgumentException.
            return OBJECT_MAPPER.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * @return the object, or null if {@code node} is null
     */
    public static <T> T fromJsonNode(JsonNode node, Class<T> type) {
        if (node == null) {
            return null;
        }
        try {
            // A tree that does not fit the type is reported the same way as a bad string.
            return OBJECT_MAPPER.treeToValue(node, type);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
