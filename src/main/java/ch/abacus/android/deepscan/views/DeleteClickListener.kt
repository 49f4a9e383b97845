/*
 * Handles a click by closing the item's bottom-sheet dialog and sending the dialog's node to the
 * dialog's listener as a delete request.
 */
package ch.abacus.android.deepscan.views

import android.view.View
import ch.abacus.android.deepscan.databinding.ViewListItemDeepboxPopupTopBottomBinding

private class DeleteClickListener(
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
) :
    View.OnClickListener {

    /**
     * The dialog is dismissed before the callback runs, so it closes even when no listener is set;
     * in that case the ?. operator skips the delete request.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
        dialog.listener?.onActionDeleteClicked(dialog.node)
    }
}
