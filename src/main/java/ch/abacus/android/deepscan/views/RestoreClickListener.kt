/*
 * Handles a click by closing the item's bottom-sheet dialog and sending the dialog's node to the
 * dialog's listener as a restore request.
 */
package ch.abacus.android.deepscan.views

import android.view.View
import ch.abacus.android.deepscan.databinding.ViewListItemDeepboxPopupTopBottomBinding

private class RestoreClickListener(
    private val binding: ViewListItemDeepboxPopupTopBottomBinding,
    private val dialog: InfoBottomSheetDialog,
    private val view: View,
    private val actionInfo: View,
    private val containerInfo: View,
    private val actionMove: View,
    private val containerMove: View,
    private val actionShare: View,
    private val containerShare: View,
    private val actionRename: View,
    private val containerRename: View,
    private val actionRestore: View,
    private val containerRestore: View,
    private val actionDelete: View,
    private val containerDelete: View
) : View.OnClickListener {

    /**
     * The dialog is dismissed first, then onActionRestoredClicked gets the dialog's node; a null
     * listener means the sheet closes and nothing else happens.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
        dialog.listener?.onActionRestoredClicked(dialog.node)
    }
}
