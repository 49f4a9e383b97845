/*
 * Sizes and styles Material bottom sheets, popups and alert dialogs. setupFullHeight sets the
 * sheet's height to the screen height minus the status bar, as computed by getWindowHeight, and
 * then expands it. If design_bottom_sheet is not found, nothing changes. dimBackground changes the
 * window layout of an already showing popup.
 */
package ch.abacus.android.deepscan.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import ch.abacus.android.deepscan.R

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

object ViewUtils {

    @SuppressLint("DiscouragedApi")
    private fun getWindowHeight(context: Context?): Int {
        var height = 0

        context?.let {
            // Get StatusBar's height
            val identifier = it.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (identifier > 0) {
                height += it.resources.getDimensionPixelSize(identifier)
            }
        }
        // Screen height without the status bar
        return Resources.getSystem().displayMetrics.heightPixels - height
    }

    fun setupFullHeight(bottomSheetDialog: BottomSheetDialog, context: Context?) {
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            val behavior = BottomSheetBehavior.from(bottomSheet)
            val layoutParams = bottomSheet.layoutParams
            val windowHeight = getWindowHeight(context)
            if (layoutParams != null) layoutParams.height = windowHeight
            bottomSheet.layoutParams = layoutParams
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Adds FLAG_DIM_BEHIND with a 0.3 dim amount to the popup's root window params. The popup must
     * already be showing, because the root view's params are cast to WindowManager.LayoutParams
     * and updateViewLayout needs a view attached to the window manager.
     */
    fun PopupWindow.dimBackground() {
        val rootView = contentView.rootView
        val windowManager = contentView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rootViewLayoutParams = rootView.layoutParams as WindowManager.LayoutParams
        rootViewLayoutParams.flags = rootViewLayoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        rootViewLayoutParams.dimAmount = 0.3f
        windowManager.updateViewLayout(rootView, rootViewLayoutParams)
    }

    fun showAlertDialog(context: Context, message: String) {
        MaterialAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveButton(
                android.R.string.ok
            ) { di: DialogInterface?, _ -> di?.dismiss() }
            .show()
    }
}
