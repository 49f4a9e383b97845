/*
 * Shows short user messages through one entry point that turns a Notification into a Snackbar or a
 * Toast, chosen by the fixed activeType, which selects the snackbar path. The convenience
 * overloads build a Notification from an activity or view plus a string resource or text,
 * optionally with ERROR severity, and pass it to showNotification. getSnackbar applies text
 * colour, line limit, severity tint, an optional background override, HTML text, an action, a
 * dismiss callback and click handling, in that order. getToast honours only length, callback and
 * HTML. The explicit variants bypass activeType, so callers can force a plain toast or keep the
 * shown Snackbar.
 */
package ch.abacus.android.deepscan.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.utils.Notification.Builder
import ch.abacus.android.deepscan.utils.Notification.NotificationLength
import ch.abacus.android.deepscan.utils.Notification.Severity

import com.google.android.material.snackbar.Snackbar

object AbaNotification {

    /**
     * Private constant: changing it moves every showNotification call between the snackbar and
     * toast paths.
     */
    private val activeType = NotificationType.SNACKBAR

    @JvmStatic
    fun showNotification(activity: Activity, @StringRes stringRes: Int) {
        val notification = Builder(activity, stringRes).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotification(view: View, @StringRes stringRes: Int) {
        val notification = Builder(view, stringRes).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotification(activity: Activity, text: String) {
        val notification = Builder(activity, text).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotification(view: View, text: String) {
        val notification = Builder(view, text).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotificationError(activity: Activity, @StringRes stringRes: Int) {
        val notification = Builder(activity, stringRes).setSeverity(Severity.ERROR).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotificationError(view: View, @StringRes stringRes: Int) {
        val notification = Builder(view, stringRes).setSeverity(Severity.ERROR).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotificationError(activity: Activity, text: String) {
        val notification = Builder(activity, text).setSeverity(Severity.ERROR).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotificationError(view: View, text: String) {
        val notification = Builder(view, text).setSeverity(Severity.ERROR).build()
        showNotification(notification)
    }

    @JvmStatic
    fun showNotification(notification: Notification) {
        // All other show methods end here, except the explicit ones.
        when (activeType) {
            NotificationType.SNACKBAR -> showSnackbar(notification)
            NotificationType.TOAST -> showToast(notification)
        }
    }

    @JvmStatic
    fun showToastExplicitly(context: Context, @StringRes stringRes: Int) {
        val text = context.getString(stringRes)
        showToastExplicitly(context, text)
    }

    @JvmStatic
    fun showToastExplicitly(context: Context, text: String) {
        // Always a short toast, with none of the Notification styling.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSnackbarExplicitly(notification: Notification): Snackbar {
        // Returns the shown Snackbar so the caller can dismiss or change it later.
        val snackbar = getSnackbar(notification)
        snackbar.show()
        return snackbar
    }

    private fun showToast(notification: Notification) {
        getToast(notification).show()
    }

    private fun showSnackbar(notification: Notification) {
        getSnackbar(notification).show()
    }

    private fun getSnackbar(notification: Notification): Snackbar {
        val snackbar = Snackbar.make(
            notification.view,
            notification.text,
            mapLengthToSnackbar(notification.length)
        )

        val snackbarTextId = R.id.snackbar_text
        // The nullable cast tolerates a layout without this id, and text colour and line limit are
        // then skipped.
        val textView = snackbar.view.findViewById(snackbarTextId) as TextView?
        if(textView != null) {
            // The textColor field is treated as a colour resource id and resolved through the
            // view's context.
            textView.setTextColor(ContextCompat.getColor(notification.view.context, notification.textColor))
            textView.maxLines = notification.maxLines
        }

        // ERROR, WARNING and SUCCESS get their indicator colours; any other severity falls back to
        // dark grey.
        when (notification.severity) {
            Severity.ERROR -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(notification.view.context, R.color.indicator_error))
            }
            Severity.WARNING -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(notification.view.context, R.color.indicator_warning))
            }
            Severity.SUCCESS -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(notification.view.context, R.color.indicator_success))
            }
            else -> {
                snackbar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(notification.view.context, R.color.dark_grey))
            }
        }

        // This runs after the severity tint, so an explicit backgroundColor wins. It is used as a
        // colour value directly, not as a resource id.
        notification.backgroundColor?.let { backgroundColor ->
            snackbar.view.backgroundTintList = ColorStateList.valueOf(backgroundColor)
        }

        if (notification.htmlOutput) {
            // Replaces the plain text that make set; without htmlOutput any tags are shown
            // literally.
            snackbar.setText(HtmlCompat.fromHtml(notification.text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        notification.notificationAction?.let { action ->
            snackbar.setAction(action.text, action.listener)
            // The action colour is a resource resolved against the snackbar's context.
            snackbar.setActionTextColor(ContextCompat.getColor(snackbar.context, action.textColorRes))
            // If the action button is found it is made bold, and otherwise that is skipped.
            val btn = snackbar.view.findViewById(R.id.snackbar_action) as TextView?
            btn?.typeface = Typeface.DEFAULT_BOLD
        }

        notification.callback?.let { cb ->
            snackbar.addCallback(object : Snackbar.Callback() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // The callback fires on every dismissal, whatever the cause, and the event
                    // code is not passed on.
                    super.onDismissed(transientBottomBar, event)
                    cb.onDismissed()
                }
            })
        }

        // A custom listener replaces the default, where tapping the snackbar dismisses it.
        notification.onClickListener?.let { listener ->
            snackbar.view.setOnClickListener(listener)
        } ?: run {
            snackbar.view.setOnClickListener { snackbar.dismiss() }
        }

        return snackbar
    }

    private fun getToast(notification: Notification): Toast {
        val toast = Toast.makeText(
            notification.view.context,
            notification.text,
            mapLengthToToast(notification.length)
        )

        // The callback is scheduled on the main looper after the mapped duration, for example
        // SHORT gives 2000 ms. It is not tied to the toast actually disappearing.
        notification.callback?.let { cb ->
            Handler(Looper.getMainLooper()).postDelayed(
                { cb.onDismissed() },
                getToastLengthAsMillis(notification.length)
            )
        }

        if (notification.htmlOutput) {
            // Setting the HTML text after makeText replaces the plain text on the toast.
            toast.setText(HtmlCompat.fromHtml(notification.text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        }

        return toast
    }

    private fun mapLengthToToast(length: NotificationLength): Int {
        // Only SHORT maps to a short toast; LONG and INDEFINITE both become LENGTH_LONG.
        return when (length) {
            NotificationLength.SHORT -> Toast.LENGTH_SHORT
            else -> Toast.LENGTH_LONG
        }
    }

    private fun mapLengthToSnackbar(length: NotificationLength): Int {
        // One-to-one and exhaustive over NotificationLength, so a new length value must be added
        // here.
        return when (length) {
            NotificationLength.SHORT -> Snackbar.LENGTH_SHORT
            NotificationLength.LONG -> Snackbar.LENGTH_LONG
            NotificationLength.INDEFINITE -> Snackbar.LENGTH_INDEFINITE
        }
    }

    /**
     * Delays for the toast dismiss callback: 2000 ms for SHORT, 3500 ms for LONG, and -1 for
     * INDEFINITE.
     */
    private fun getToastLengthAsMillis(length: NotificationLength): Long {
        return when (length) {
            NotificationLength.SHORT -> 2000L
            NotificationLength.LONG -> 3500L
            NotificationLength.INDEFINITE -> -1L
        }
    }

    private enum class NotificationType {
        SNACKBAR,
        TOAST
    }
}
