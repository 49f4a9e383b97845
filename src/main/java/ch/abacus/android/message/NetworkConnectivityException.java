/*
 * Checked IOException subtype marking a failure as a network connectivity problem, so callers can
 * catch it apart from other I/O errors while it still fits wherever IOException is handled; each
 * constructor only forwards its message and cause.
 */
package ch.abacus.android.message;

import java.io.IOException;

/**
 * network connectivity problem
 *
 */
public class NetworkConnectivityException extends IOException {
    /**
     * Constructor
     */
    public NetworkConnectivityException() {
        super();
    }

    /**
     * Constructor
     *
     * @param message
     *            exception message or <code>null</code>
     */
    public NetworkConnectivityException(String message) {
        super(message);
    }

    /**
     * Constructor
     *
     * @param message
     *            exception message or <code>null</code>
     * @param cause
     *            original exception or <code>null</code>
     */
    public NetworkConnectivityException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor
     *
     * @param cause
     *            original exception or <code>null</code>
     */
    public NetworkConnectivityException(Throwable cause) {
        super(cause);
    }
}
