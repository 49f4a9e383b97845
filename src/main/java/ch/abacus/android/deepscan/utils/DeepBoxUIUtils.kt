package ch.abacus.android.deepscan.utils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.deepscan.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import org.koin.core.component.KoinComponent

object DeepBoxUIUtils : KoinComponent {

    /**
     * With a null context no chooser is started. The link is sent as plain text, so the receiving
     * app gets the link rather than the file.
     */
    fun createFileShareIntent(context: Context?, link: String?) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"

            putExtra(Intent.EXTRA_SUBJECT, "DeepBox File Share")
            putExtra(Intent.EXTRA_TEXT, link)
        }

        // Start a chooser so the user can pick an app to share the link with
        context?.startActivity(Intent.createChooser(sendIntent, "choose one"))
    }

    fun showSnackbar(rootView: View, message: String) {
       // The text colour is always forced to snackbar_text_color, and tapping anywhere on the
       // snackbar dismisses it.
       val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
            .apply {
                view.setOnClickListener { this.dismiss() }
                view.findViewById<TextView>(R.id.snackbar_text).setTextColor(
                    ContextCompat.getColor(
                        rootView.context,
                        R.color.snackbar_text_color
                    )
                )
        }

        snackbar.show()
    }

    /**
     * textColor is a colour resource id, not a colour int, because it goes through
     * ContextCompat.getColor. A null value keeps the snackbar's default text colour.
     */
    fun showSnackbar(rootView: View, message: String, textColor: Int?) {
        val snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG)
            .apply {
                view.setOnClickListener { this.dismiss() }
                textColor?.let {
                    view.findViewById<TextView>(R.id.snackbar_text)
                        .setTextColor(ContextCompat.getColor(rootView.context, it))
                }
            }

        snackbar.show()
    }


    /**
     * Show warning dialog which informs user that one of the files he wanted to upload
     * could not be uploaded.
     *
     * @param callback will be called if the user clicks on the positive button
     *
     */
    fun showFileCouldNotBeUploadedDialog(
        activity: AppCompatActivity,
        message: String?,
        callback: () -> Unit
    ) {
        // The callback runs only from the positive button. Dismissing the dialog with back or an
        // outside tap closes it without calling it.
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.feeder_upload_failed)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialogInterface, _ ->
                dialogInterface.dismiss()
                callback()
            }
            .show()
    }


    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    fun convertDpToPixel(dp: Float, context: Context): Float {
        val resources: Resources = context.resources
        val metrics: DisplayMetrics = resources.displayMetrics
        // The scale is densityDpi / 160. For example, 8 dp on a 480 dpi screen is 8 * 3 = 24 px.
        // The result is not rounded.
        val px: Float = dp * (metrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
        return px
    }

    /**
     * | DeepBox Account> Delete Account | Open up a material dialog to safely delete
     * Users have the option to accept or cancel the deletion of their DeepBox Account
     * If they accept, an intern callback will be called.
     */
    fun showDeepboxAccountDeleteDialog(
        activity: AppCompatActivity,
        callback: () -> Unit
    ) {

        // Cancel only closes the dialog. The callback runs only after the user confirms with yes.
        MaterialAlertDialogBuilder(activity).apply {
            setTitle(R.string.account_disconnect)
            setMessage(R.string.account_disconnect_account_confirmation)
            setPositiveButton(R.string.app_yes) { dialog, which ->
                dialog.dismiss()
                callback.invoke()
            }
            setNegativeButton(R.string.app_cancel) { dialog, which ->
                dialog.dismiss()
            }
            show()
        }
    }
}
