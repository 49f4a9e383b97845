/*
 * Classifies auth failures. Each type carries a bit set of ErrorInfo flags, which
 * ErrorInfo.getFlags merges with the flags of any parsed OAuth error to decide whether an error is
 * fatal or may be retried automatically.
 */
package ch.abacus.auth;

public enum AuthErrorType {
    IO_ERROR(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
    IO_TIMEOUT(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
    TRANSPORT_SECURITY_ERROR(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
    INCOMPLETE_SCOPE_ERROR(ErrorInfo.FLAG_POSSIBLY_DEPENDING_ON_USER_CHOICE),
    OPERATION_ABORTED(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
    OAUTH_AUTHORIZATION_ERROR,
    OAUTH_TOKEN_ERROR,
    NOT_SUPPORTED,
    /**
     * generic client-side error
     */
    CLIENT_SIDE_ERROR(ErrorInfo.FLAG_FATAL_ERROR),
    TEMPORARY_CLIENT_SIDE_ERROR(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),
    /**
     * used to indicate that a token has been rejected
     */
    CLIENT_UNAUTHORIZED(ErrorInfo.FLAG_FATAL_ERROR),
    SERVER_SIDE_ERROR(ErrorInfo.FLAG_POSSIBLY_TEMPORARY),

    // auth flow errors
    MISSING_CREDENTIALS,
    INVALID_PARAMETERS(ErrorInfo.FLAG_FATAL_ERROR),
    INVALID_RESPONSE(ErrorInfo.FLAG_FATAL_ERROR),
    INVALID_AUTH_STATE(ErrorInfo.FLAG_FATAL_ERROR),
    EXPIRED_AUTH_STATE(ErrorInfo.FLAG_FATAL_ERROR),
    INTERNAL_ERROR(ErrorInfo.FLAG_FATAL_ERROR),
    UNKNOWN_ERROR(ErrorInfo.FLAG_FATAL_ERROR);

    public final int flags;

    AuthErrorType(int flags) {
        this.flags = flags;
    }

    /**
     * Types declared without an argument, such as OAUTH_TOKEN_ERROR, NOT_SUPPORTED or
     * MISSING_CREDENTIALS, get flags 0, so on their own they are neither fatal nor retried.
     */
    AuthErrorType() {
        this(0);
    }
}
