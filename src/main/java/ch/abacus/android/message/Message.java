/*
 * Holds a level, a title, a text and an optional throwable for display, where the title and the
 * text can each be a literal string or an Android string resource id. The static getters resolve
 * either form to a CharSequence only at display time, using the supplied context, so a message can
 * be built without a context.
 */
package ch.abacus.android.message;

import android.content.Context;

/**
 * Message (title/message/throwable)
 *
 */
public class Message {
    /**
     * message level
     */
    public LogMessage.Level level = LogMessage.Level._UNKNOWN;

    /**
     * title (String or resource identifier)
     */
    public Object title;

    /**
     * message (String or resource identifier)
     */
    public Object message;

    /**
     * throwable or <code>null</code>
     */
    public Throwable throwable;

    /**
     * returns the title (replaces resource identifier if necessary)
     *
     * @param context
     *            android context
     * @param message
     *            message, not <code>null</code>
     * @return title or <code>null</code> if not set
     */
    public static CharSequence getTitle(Context context, Message message) {
        return getCharSequenceFromAbstractValue(context, message.title);
    }

    /**
     * returns the message (replaces resource identifier if necessary)
     *
     * @param context
     *            android context
     * @param message
     *            message, not <code>null</code>
     * @return message or <code>null</code> if not set
     */
    public static CharSequence getMessage(Context context, Message message) {
        return getCharSequenceFromAbstractValue(context, message.message);
    }

    /**
     * returns the {@link CharSequence} representing the supplied value
     *
     * @param context
     *            context
     * @param value
     *            value (String or resource identifier) or <code>null</code>
     * @return {@link CharSequence} or <code>null</code>
     */
    public static CharSequence getCharSequenceFromAbstractValue(Context context, Object value) {
        // Null stays null, so an unset title yields null rather than empty text. Integer values
        // are treated as resource ids and looked up with getText, which keeps styled text. Any
        // other value, such as a String, is rendered with toString.
        if (value == null) {
            return null;
        } else if (value instanceof Integer) {
            return context.getResources().getText((Integer) value);
        } else {
            return value.toString();
        }
    }
}
