/*
 * Groups view helpers for dialogs, touch handling, toolbar titles and spinning icons.
 * showProgressDialog builds a non-cancelable dialog whose layout depends on maxProgress and
 * returns it without showing it, so the caller shows and dismisses it. The permission dialog sends
 * the user to the app's details page in system settings. Both rotation helpers build the same
 * centred 360-to-0 degree animation that repeats forever; they differ in duration and in whether
 * they start it.
 */
package ch.abacus.android.deepscan.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.views.DeepBoxConstants

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.LinearProgressIndicator

object UIUtils {

    fun showProgressDialog(context: Context, message: String? = null, maxProgress: Int): Dialog {
        val dialog = Dialog(context)

        // maxProgress 1 picks the circular layout and any other value the linear one; for example,
        // maxProgress 5 yields a linear bar with max 5 starting at 0.
        if (maxProgress == 1) {
            dialog.setContentView(R.layout.progress_bar_circular_layout)
        } else {
            dialog.setContentView(R.layout.progress_bar_linear_layout)
        }

        message?.let {
            // When a message is passed, the chosen layout needs a TextView with id message to
            // receive it.
            val messageTextView = dialog.findViewById<TextView>(R.id.message)
            messageTextView.text = message
        }

        // The null check lets a layout without a view of this id pass; max and progress are set
        // only when one is found.
        val progressBar = dialog.findViewById<LinearProgressIndicator>(R.id.progressBar)
        progressBar?.let {
            progressBar.max = maxProgress
            progressBar.progress = 0
        }

        dialog.setCancelable(false)

        // A transparent window background leaves only the layout's own drawing visible around the
        // content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * Tells that a permission (DeepBoxConstants.TYPE_PERMISSION_*) was refused and offers the
     * app's system settings, where it can be granted.
     */
    fun showPermissionDeniedDialog(context: Context, type: Int) {
        val message = when (type) {
            DeepBoxConstants.TYPE_PERMISSION_RECORD_AUDIO -> R.string.permission_denied_record_audio
            else -> R.string.permission_denied_message
        }
        // The positive button opens ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI built
        // from this app's package name; Cancel just closes the dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.permission_denied_title)
            .setMessage(message)
            .setPositiveButton(R.string.permission_open_settings) { _, _ ->
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                )
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /**
     * From API 30 the real metrics of the activity's display are read, including system bar areas,
     * while earlier versions use the default display's getMetrics. If display is null, the
     * returned metrics stay as constructed.
     */
    val Activity.displayMetrics: DisplayMetrics
        get() {
            val displayMetrics = DisplayMetrics()
            if (SDK_INT >= 30) {
                display?.getRealMetrics(displayMetrics)
            } else {
                windowManager.defaultDisplay.getMetrics(displayMetrics)
            }
            return displayMetrics
        }

    /**function for on click event for edittext drawable
     */
    @SuppressLint("ClickableViewAccessibility")
    fun EditText.onDrawableEndClick(action: () -> Unit) {
        // Calls performClick on every event, then on ACTION_UP checks whether the raw X lies
        // within compoundPaddingEnd of the field's end edge. In LTR with right 1000 and padding
        // 80, rawX 930 hits, so it runs the action and consumes the event. Any other event returns
        // false, so normal text handling continues.
        setOnTouchListener(fun(v, event): Boolean {
            v.performClick()
            if (event.action == MotionEvent.ACTION_UP) {
                val pos = if ((v as EditText).layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    v.left
                } else {
                    v.right
                }
                val hit = if (v.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    event.rawX <= pos + v.compoundPaddingEnd
                } else {
                    event.rawX >= pos - v.compoundPaddingEnd
                }
                if (hit) {
                    action()
                    return true
                }
            }
            return false
        })
    }

    fun makeToolbarTitleEllipsize(toolbar: Toolbar) {
        try {
            // Reads Toolbar's private mTitleTextView by reflection; if the field is absent or
            // inaccessible, the exception is only printed and the title stays as it is.
            val field = toolbar.javaClass.getDeclaredField("mTitleTextView")
            field.isAccessible = true
            val toolbarTitle = field.get(toolbar) as TextView

            toolbarTitle.ellipsize = TextUtils.TruncateAt.MARQUEE
            // The marquee scrolls only while the TextView is focused or selected and single-line,
            // and a repeat limit of -1 makes it scroll without end.
            toolbarTitle.isFocusable = true
            toolbarTitle.isFocusableInTouchMode = true
            toolbarTitle.requestFocus()
            toolbarTitle.setSingleLine(true)
            toolbarTitle.isSelected = true
            toolbarTitle.marqueeRepeatLimit = -1

        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the rotation on the icon at once and returns it so the caller can cancel it; one turn
     * takes 900 ms.
     */
    fun rotateIcon(icon: ImageView): RotateAnimation {
        val rotate = RotateAnimation(
            360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.duration = 900
        rotate.repeatCount = Animation.INFINITE
        icon.startAnimation(rotate)
        return rotate
    }

    /**
     * Same rotation with a 2000 ms turn, returned unstarted so the caller can apply it.
     */
    fun getRotateAnimation(): RotateAnimation {
        val rotate = RotateAnimation(
            360f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotate.repeatCount = Animation.INFINITE
        rotate.duration = 2000
        return rotate
    }

}
