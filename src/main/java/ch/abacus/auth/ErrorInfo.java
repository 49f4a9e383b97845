/*
 * Holds one auth failure as an error type, an optional raw OAuth error response, the parsed OAuth
 * error and a detail message, all fixed at construction. The factory methods choose the type;
 * forHttpError maps an HTTP status or, when there is none, the exception's cause chain to an
 * AuthErrorType. Flags from the type and from the OAuth error are merged on each call to decide
 * whether the error is fatal or may be retried. createMessage builds readable text from whichever
 * parts are present.
 */
package ch.abacus.auth;

import ch.abacus.auth.oauth2.OAuth2;
import ch.abacus.auth.oauth2.dto.ErrorResponse;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

// provides a common info object about errors
public class ErrorInfo {

    /**
     * Bit flags that combine with OR. A value may carry several; for example 1 | 4 = 5 is both
     * possibly temporary and fatal, and for retrying the fatal bit wins.
     */
    public static final int FLAG_POSSIBLY_TEMPORARY = 1;
    public static final int FLAG_POSSIBLY_DEPENDING_ON_USER_CHOICE = 1 << 1;
    public static final int FLAG_FATAL_ERROR = 1 << 2;

    private final AuthErrorType errorType;
    private final ErrorResponse oAuthErrorResponse;
    private final OAuth2.Error oAuthError;
    private final String detailMessage;

    public ErrorInfo(AuthErrorType errorType, ErrorResponse oAuthErrorResponse, OAuth2.Error oAuthError, String detailMessage) {
        this.errorType = errorType;
        this.oAuthErrorResponse = oAuthErrorResponse;
        this.oAuthError = oAuthError;
        this.detailMessage = detailMessage;
    }

    // factory methods

    public static ErrorInfo forAuthorizationCodeGrantError(ErrorResponse errorResponse, String detailMessage) {
        // forKey returns null for an unrecognised error string, so the parsed error may be null
        // while the raw response is still kept. errorResponse itself must not be null.
        return new ErrorInfo(AuthErrorType.OAUTH_AUTHORIZATION_ERROR,
                errorResponse, OAuth2.AuthorizationCodeGrantError.forKey(errorResponse.error), detailMessage);
    }

    public static ErrorInfo forTokenError(ErrorResponse errorResponse, String detailMessage) {
        return new ErrorInfo(AuthErrorType.OAUTH_TOKEN_ERROR,
                errorResponse, OAuth2.TokenError.forKey(errorResponse.error), detailMessage);
    }

    public static ErrorInfo forException(AuthErrorType errorType, ErrorResponse oApiErrorResponse, OAuth2.Error oApiError, String detailMessage, Throwable exception) {
        // An explicit detail message wins. The exception's localized message is only a fallback
        // and may itself be null.
        if (detailMessage == null && exception != null) {
            detailMessage = exception.getLocalizedMessage();
        }
        return new ErrorInfo(errorType, oApiErrorResponse, oApiError, detailMessage);
    }

    public static ErrorInfo forException(AuthErrorType errorType, String detailMessage, Throwable exception) {
        return forException(errorType, null, null, detailMessage, exception);
    }

    public static ErrorInfo forHttpError(Throwable exception, Integer statusCode) {
        // Any status code, even 200 or 3xx, skips the exception check entirely; codes outside the
        // listed cases and the 4xx and 5xx ranges end as UNKNOWN_ERROR.
        if (statusCode != null) { // prefer status code
            if (statusCode == 401) { // http 401
                return forException(AuthErrorType.CLIENT_UNAUTHORIZED, null, exception);
            } else if (statusCode == 408 || statusCode == 429) {
                return forException(AuthErrorType.TEMPORARY_CLIENT_SIDE_ERROR, null, exception);
            } else if (statusCode / 100 == 4) { // http 4xx
                return forException(AuthErrorType.CLIENT_SIDE_ERROR, null, exception);
            } else if (statusCode / 100 == 5) { // http 5xx
                return forException(AuthErrorType.SERVER_SIDE_ERROR, null, exception);
            }
        } else { // no status code is available
            // fall back to checking exception type
            Throwable t = exception;
            // Walks the cause chain from the outer exception inward, and the first cause that
            // matches decides. Order matters: SSLException and SocketTimeoutException are
            // IOExceptions, and SocketTimeoutException is also an InterruptedIOException, so both
            // must be tested before the broader cases. A chain with no match ends as
            // UNKNOWN_ERROR.
            while (t != null) {
                if (t instanceof SSLException) {
                    return forException(AuthErrorType.TRANSPORT_SECURITY_ERROR, null, exception);
                } else if (t instanceof SocketTimeoutException) {
                    return forException(AuthErrorType.IO_TIMEOUT, null, exception);
                } else if (t instanceof InterruptedException || t instanceof InterruptedIOException) {
                    return forException(AuthErrorType.OPERATION_ABORTED, null, exception);
                } else if (t instanceof IOException) {
                    return forException(AuthErrorType.IO_ERROR, null, exception);
                }
                t = t.getCause();
            }
        }

        return forException(AuthErrorType.UNKNOWN_ERROR, null, exception);
    }

    // getter

    public AuthErrorType getErrorType() {
        return errorType;
    }

    public ErrorResponse getOAuthErrorResponse() {
        return oAuthErrorResponse;
    }

    public OAuth2.Error getOAuthError() {
        return oAuthError;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    // toString

    @Override
    public String toString() {
        return getMessage();
    }

    // computed properties
    public int getFlags() {
        // The union of the type's flags and the OAuth error's flags. For example OAUTH_TOKEN_ERROR
        // has 0 and TokenError.TEMPORARILY_UNAVAILABLE has 1, giving 1.
        int flags = 0;

        if (errorType != null) flags |= errorType.flags;
        if (oAuthError != null) flags |= oAuthError.getFlags();

        return flags;
    }

    public boolean isFatal() {
        int flags = getFlags();
        return 0 != (flags & ErrorInfo.FLAG_FATAL_ERROR);
    }

    public boolean shouldRetryAutomatically() {
        int flags = getFlags();
        // True only when the error is possibly temporary and not fatal: flags 1 give true, flags 5
        // give false, and flags 0 give false.
        return 0 != (flags & ErrorInfo.FLAG_POSSIBLY_TEMPORARY) &&
                0 == (flags & ErrorInfo.FLAG_FATAL_ERROR);
    }

    public String getMessage() {
        return createMessage(errorType, oAuthErrorResponse, oAuthError, detailMessage).toString();
    }

    // static helper to build error messages

    static public CharSequence createMessage(AuthErrorType errorType, ErrorResponse oAuthErrorResponse, OAuth2.Error oAuthError, String detailMessage) {
        // Order of preference: the OAuth response's error, description and URI first; otherwise
        // the OAuth error's default description. The detail message is then appended. The type
        // name is used only when nothing has been written yet, and a fixed text when there is
        // still nothing. For example, error invalid_grant, description expired and detail refresh
        // failed give "invalid_grant: expired: refresh failed".
        StringBuilder sb = new StringBuilder();

        if (oAuthErrorResponse  != null) {
            appendToken(sb,oAuthErrorResponse.error);
            appendToken(sb,oAuthErrorResponse.errorDescription);
            if (!isNullorEmpty(oAuthErrorResponse.errorUri)) {
                sb.append(" (").append(oAuthErrorResponse.errorUri).append(")");
            }
        }
        if (sb.length() == 0 && oAuthError != null
                && !isNullorEmpty(oAuthError.getDefaultDescription())) {
            sb.append(oAuthError.getDefaultDescription());
        }
        appendToken(sb, detailMessage);
        if (sb.length() == 0 && errorType != null) {
            appendToken(sb,errorType.name());
        }
        if (sb.length() == 0) {
            sb.append("unknown error");
        }
        return sb;
    }

    private static boolean appendToken(StringBuilder sb, String token) {
        if (!isNullorEmpty(token)) {
            // The separator goes only between tokens, so the first has no leading colon; null or
            // empty tokens are skipped and return false.
            if (sb.length() > 0) sb.append(": ");
            sb.append(token);
            return true;
        }
        return false;
    }

    private static boolean isNullorEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
