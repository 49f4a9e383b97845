/*
 * Holds one status as a type, a string resource id and an optional cause, and renders any Status
 * as text. The single-status print appends the localized message and, when there is no message,
 * when the message is the generic unexpected-error text, or when the cause option is set, a line
 * with the cause's class name and trimmed localized message. The Iterable overload runs the
 * single-status print for each status with a newline separator. Equality and hashing use all three
 * fields, and getFixItAction yields no action in this class.
 */
package ch.abacus.android.lib.message;

import android.content.Context;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.android.Action;

/**
 * <p>
 * Describes an error, warning or informational message that is as easy or no more difficult to localize as possible.
 */
public class ErrorDescriptor implements Status {
    /**
     * Bit flags combined with bitwise OR; print tests only the cause bit.
     */
    public static final int PRINT_OPT_DEFAULT = 0x00;
    public static final int PRINT_OPT_CAUSE = 0x01;

    protected final Type type;
    protected final int messageResId;
    protected final Throwable cause;

    /**
     * A resource id of 0 means there is no message, and print then shows the cause instead.
     */
    public ErrorDescriptor(Type type, int messageResId, Throwable cause) {
        this.type = type;
        this.messageResId = messageResId;
        this.cause = cause;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getMessage() {
        return messageResId;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    public Action getFixItAction(Context context) {
        return null;
    }

    /**
     * Prints the status into the given builder, using the given localization context.
     */
    public static void print(final Context context,
                             final StringBuilder builder,
                             final Status status,
                             /* PrintOpt ... */ final int options) {

        final int messageResId = status.getMessage();

        if (messageResId != 0) {
            final CharSequence messageStr = context.getText(messageResId);
            builder.append(messageStr);
        }

        // For example, a status with R.string.error_unexpected and an IOException whose message is
        // "disk full " prints the localized text, a newline, then "java.io.IOException : disk
        // full".
        if (messageResId == 0                           // no message
        || (messageResId == R.string.error_unexpected)  // generic fallback
        || (options & PRINT_OPT_CAUSE) != 0) {          // print options instruct to print the cause anyway

            final Throwable cause = status.getCause();
            if (cause != null) {

                // separate message from cause details
                if (builder.length() > 0) {
                    builder.append("\n");
                }

                builder.append(cause.getClass().getName());
                // Appended even when the cause has no usable message, so the line can end in " :
                // ".
                builder.append(" : ");

                final String messageStr = cause.getLocalizedMessage();
                if (messageStr != null) {
                    final String trimmed = messageStr.trim();
                    if (!StringUtils.isNullOrBlank(trimmed)) {
                        builder.append(trimmed);
                    }
                }
            }
        }
    }

    /**
     * Prints the statuses into the given builder, using the given localization context.
     */
    public static void print(final Context context,
                             final StringBuilder builder,
                             final Iterable<Status> statuses,
                             /* PrintOpt ... */ final int options) {

        // Each status is rendered with the same options, and implode places the newline between
        // them.
        StringUtils.implode(builder, statuses, "\n", new StringUtils.Appender<Status>() {
            @Override
            public void append(StringBuilder builder, Status status) {
                ErrorDescriptor.print(context, builder, status, options);
            }
        });
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ErrorDescriptor that = (ErrorDescriptor) o;

        if (messageResId != that.messageResId) {
            return false;
        }

        if (type != that.type) {
            return false;
        }

        // Null-safe: the causes match when both are null or when cause.equals reports them equal.
        return !(cause != null ? !cause.equals(that.cause) : that.cause != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal descriptors give equal
        // hash codes.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + messageResId;
        result = 31 * result + (cause != null ? cause.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ErrorDescriptor{" +
                "type=" +
                type +
                ", messageResId=" +
                messageResId +
                ", cause=" +
                cause +
                '}';
    }
}
