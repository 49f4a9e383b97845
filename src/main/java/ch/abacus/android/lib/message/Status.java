package ch.abacus.android.lib.message;

/**
 * <p>
 * Describes an error, warning or informational message that is as easy or no more difficult to localize as possible.
 */
public interface Status {

    /**
     * Categories of status; NO_ERROR lets a Status also report success or plain information.
     */
    enum Type {
        CONFIGURATION_ERROR,
        NETWORK_ERROR,
        TRANSPORT_LAYER_SECURITY_ERROR,
        SECURITY_ERROR,
        AUTHENTICATION_ERROR,
        IO_ERROR,
        LOCAL_ERROR,
        REMOTE_ERROR,
        DATABASE_ERROR,
        ERROR,
        UNKNOWN_ERROR,
        NO_ERROR
    }

    /**
     * @return the type of this status report.
     */
    public Type getType();

    /**
     * @return the message id for the localized content of this status.
     */
    public int getMessage();

    /**
     * @return the cause of this status, or {@code null}.
     */
    public Throwable getCause();

}
