/*
 * Holds the settings for one in-app message as an immutable object that is only created through
 * the nested Builder. A Builder constructor fixes the anchor view and text, its chainable setters
 * overwrite defaults from the companion object, and build() passes the builder to the private
 * constructor, whose init copies each of the eleven values across. Nothing in this class displays
 * the message; it only carries the configuration.
 */
package ch.abacus.android.deepscan.utils

import android.app.Activity
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import ch.abacus.android.deepscan.R

/**
 * Only Builder.build() can call this constructor, so values are read once when it runs, and
 * changing the builder afterwards does not alter an already built instance.
 */
class Notification private constructor(builder: Builder) {

    val view: View
    val text: String
    val maxLines: Int
    val length: NotificationLength
    val severity: Severity
    val htmlOutput: Boolean
    /**
     * A resolved color value, not a resource id like textColor; null means setBackgroundColor was
     * never called.
     */
    @ColorInt
    val backgroundColor: Int?
    @ColorRes
    val textColor: Int
    val notificationAction: NotificationAction?
    val callback: NotificationCallback?
    val onClickListener: View.OnClickListener?

    init {
        this.view = builder.view
        this.text = builder.text
        this.textColor = builder.textColor
        this.maxLines = builder.maxLines
        this.length = builder.length
        this.htmlOutput = builder.htmlOutput
        this.backgroundColor = builder.backgroundColor
        this.callback = builder.callback
        this.onClickListener = builder.onClickListener
        this.notificationAction = builder.notificationAction
        this.severity = builder.severity
    }

    interface NotificationCallback {
        fun onDismissed()
    }

    enum class NotificationLength {
        SHORT, LONG, INDEFINITE
    }

    enum class Severity {
        INFO, WARNING, ERROR, SUCCESS
    }

    data class NotificationAction(val text: String, val textColorRes: Int, val listener: View.OnClickListener?)

    class Builder {

        val view: View
        val text: String
        @ColorRes
        var textColor: Int = textColorDefault
            private set
        var maxLines: Int = maxLinesDefault
            private set
        var length: NotificationLength = lengthDefault
            private set
        /**
         * Unlike the other builder properties, this setter is public, so severity can be assigned
         * directly as well as through setSeverity.
         */
        var severity: Severity = severityDefault
        var htmlOutput: Boolean = htmlOutputDefault
            private set
        @ColorInt
        var backgroundColor: Int? = null
            private set
        var notificationAction: NotificationAction? = null
            private set
        var callback: NotificationCallback? = null
            private set
        var onClickListener: View.OnClickListener? = null
            private set

        /**
         * The resource-id constructors resolve the string through the view's or activity's
         * context, then delegate so that every path ends in the (View, String) constructor.
         */
        constructor(view: View, @StringRes textRes: Int) : this(view, view.context.getString(textRes)) {

        }

        constructor(activity: Activity, @StringRes textRes: Int) : this(activity, activity.getString(textRes)) {

        }

        /**
         * Uses the activity's content frame, the android.R.id.content view under the window's
         * decor view, as the anchor view.
         */
        constructor(activity: Activity, text: String) : this(activity.window.decorView.findViewById<View>(android.R.id.content), text) {

        }

        /**
         * The only place view and text are assigned; every other constructor reaches it by
         * delegation.
         */
        constructor(view: View, text: String) {
            this.view = view
            this.text = text
        }


        fun setTextColor(@ColorRes textColor: Int): Builder {
            this.textColor = textColor
            return this
        }

        fun setMaxLines(maxLines: Int): Builder {
            this.maxLines = maxLines
            return this
        }

        fun setLength(length: NotificationLength): Builder {
            this.length = length
            return this
        }

        fun setHtmlOutput(htmlOutput: Boolean): Builder {
            this.htmlOutput = htmlOutput
            return this
        }

        fun setBackgroundColor(@ColorInt backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun setAction(notificationAction: NotificationAction): Builder {
            this.notificationAction = notificationAction
            return this
        }

        fun setOnClickListener(onClickListener: View.OnClickListener): Builder {
            this.onClickListener = onClickListener
            return this
        }

        /**
         * Despite the name, this keeps a single callback: a second call replaces the first.
         */
        fun addCallback(callback: NotificationCallback): Builder {
            this.callback = callback
            return this
        }

        fun setSeverity(severity: Severity): Builder {
            this.severity = severity
            return this
        }

        fun build(): Notification {
            return Notification(this)
        }
    }

    /**
     * With no setter calls, a message gets white text, at most 5 lines, SHORT length, INFO
     * severity and no HTML output.
     */
    companion object {

        private val htmlOutputDefault = false
        private val maxLinesDefault = 5
        @ColorRes
        private val textColorDefault = R.color.white
        private val lengthDefault = NotificationLength.SHORT
        private val severityDefault = Severity.INFO
    }
}
