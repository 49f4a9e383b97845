/*
 * Checked exception that wraps an ErrorInfo. Every constructor ends in the private one, which uses
 * errorInfo.getMessage() as the exception message. The static factories build the ErrorInfo with
 * the matching ErrorInfo factory. Only forHttpError and the three-argument constructor keep a
 * cause.
 */
package ch.abacus.auth.oauth2;

import ch.abacus.auth.AuthErrorType;
import ch.abacus.auth.ErrorInfo;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

/**
 * Exception carrying the {@link ErrorInfo} of a failed OAuth2/OpenID step; its message is the
 * error info's message.
 */
public class OAuthException extends Exception {

    private final ErrorInfo errorInfo;

    public OAuthException(ErrorInfo errorInfo) {
        // Creates the exception without a cause.
        this(errorInfo, null);
    }

    public OAuthException(AuthErrorType errorType, String detailMessage, Throwable cause) {
        this(ErrorInfo.forException(errorType, detailMessage, cause), cause);
    }

    private OAuthException(ErrorInfo errorInfo, Throwable cause) {
        // getMessage is called on the argument, so errorInfo must not be null.
        super(errorInfo.getMessage(), cause);
        this.errorInfo = errorInfo;
    }

    /**
     * An error response of the token endpoint (or userinfo endpoint).
     */
    public static OAuthException forTokenError(ErrorResponse errorResponse) {
        // Passes null as the second ErrorInfo argument and attaches no cause.
        return new OAuthException(ErrorInfo.forTokenError(errorResponse, null));
    }

    /**
     * Error parameters returned to the callback URI by the authorization endpoint.
     */
    public static OAuthException forAuthorizationCodeGrantError(ErrorResponse errorResponse) {
        // Passes null as the second ErrorInfo argument and attaches no cause.
        return new OAuthException(ErrorInfo.forAuthorizationCodeGrantError(errorResponse, null));
    }

    /**
     * A failed HTTP exchange; the status code, if known, decides the error type, else the exception.
     */
    public static OAuthException forHttpError(Throwable exception, Integer statusCode) {
        // The same throwable becomes both part of the ErrorInfo and the exception's cause.
        return new OAuthException(ErrorInfo.forHttpError(exception, statusCode), exception);
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
