/*
 * Handles a click by closing the item's bottom-sheet dialog and sending the dialog's node to the
 * listener as a share request, together with a flag that tells whether the node is a file.
 */
package ch.abacus.android.deepscan.views

import android.view.View
import ch.abacus.android.deepscan.databinding.ViewListItemDeepboxPopupTopBottomBinding

private class ShareClickListener(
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
     * The flag is true only when the type equals "file" exactly: a type of "file" gives true,
     * while "File" or "folder" gives false. The dialog closes even when no listener is set.
     */
    override fun onClick(view: View) {
        dialog.dismiss()
        dialog.listener?.onActionShareClicked(dialog.node, dialog.node.type == "file")
    }
}
