/*
 * Fluent builder that fills one Message in place, starting empty, from a level, or from a copy of
 * another message. The int setters store resource ids for Message to resolve later, with 0 meaning
 * unset. get() returns the very instance the builder keeps editing, so with* calls made after
 * get() change a message already handed out.
 */
package ch.abacus.android.message;

import ch.abacus.android.message.LogMessage.Level;

public class MessageBuilder {
    /**
     * current message
     */
    protected Message message;

    /**
     * Constructor
     */
    public MessageBuilder() {
        this.message = new Message();
    }

    /**
     * Constructor
     *
     * @param level
     *            message level or <code>null</code>
     */
    public MessageBuilder(Level level) {
        this.message = new Message();
        if (level != null) {
            this.message.level = level;
        }
    }

    /**
     * Constructor (copy constructor)
     *
     * @param msg
     *            existing message or <code>null</code>
     */
    public MessageBuilder(Message msg) {
        this.message = new Message();

        if (msg != null) {
            // The copy is shallow: title, text and throwable are shared with the source, and a
            // null level becomes _UNKNOWN.
            this.message.level = (msg.level != null) ? msg.level : Level._UNKNOWN;
            this.message.title = msg.title;
            this.message.message = msg.message;
            this.message.throwable = msg.throwable;
        }
    }

    /**
     * Use a custom message level
     *
     * @param level
     *            message level, not <code>null</code>
     * @return self
     */
    public MessageBuilder withLevel(Level level) {
        this.message.level = level;
        return this;
    }

    /**
     * Use a custom title
     *
     * @param title
     *            title or <code>null</code>
     * @return self
     */
    public MessageBuilder withTitle(CharSequence title) {
        this.message.title = title;
        return this;
    }

    /**
     * Use a custom title
     *
     * @param titleId
     *            title identifier or <code>0</code>
     * @return self
     */
    public MessageBuilder withTitle(int titleId) {
        // 0 is stored as null, so Message.getTitle returns null instead of looking up resource id
        // 0. Any other id is boxed as an Integer, the form Message resolves as a resource.
        this.message.title = (titleId != 0) ? Integer.valueOf(titleId) : null;
        return this;
    }

    /**
     * Use a custom message
     *
     * @param message
     *            message or <code>null</code>
     * @return self
     */
    public MessageBuilder withMessage(CharSequence message) {
        this.message.message = message;
        return this;
    }

    /**
     * Use a custom message
     *
     * @param messageId
     *            message identifier or <code>0</code>
     * @return self
     */
    public MessageBuilder withMessage(int messageId) {
        // Same rule as withTitle(int): 0 clears the message, and other ids are boxed for resource
        // lookup.
        this.message.message = (messageId != 0) ? Integer.valueOf(messageId) : null;
        return this;
    }

    /**
     * Use a custom throwable for the message
     *
     * @param throwable
     *            throwable or <code>null</code>
     * @return self
     */
    public MessageBuilder forThrowable(Throwable throwable) {
        this.message.throwable = throwable;
        return this;
    }

    /**
     * Returns the customized message
     *
     * @return {@link Message}, not <code>null</code>
     */
    public Message get() {
        return this.message;
    }
}
