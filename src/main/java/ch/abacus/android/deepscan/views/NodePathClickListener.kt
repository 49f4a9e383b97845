/*
 * Opens the node path dialog in UPLOAD mode. It starts from the first deep box id, box id and box
 * name, using empty strings when a list is empty, and passes the current folder selection.
 * Choosing a node clears the classification, shows the node's name and records it. Choosing the
 * inbox only clears.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.models.Node

internal class NodePathClickListener(private val dialog: DeepBoxNewItemDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        DeepBoxNodePathDialog.newInstance(
            deepBoxNodeId = dialog.deepBoxesIds.firstOrNull() ?: "",
            boxNodeId = dialog.boxesIds.firstOrNull() ?: "",
            null,
            selectedMethod = DeepBoxNodePathDialog.Method.UPLOAD,
            boxName = dialog.boxNames.firstOrNull() ?: "",
            selectedFolderNodeIds = dialog.selectedBoxesNodeIds
        ).display(dialog.context, object : DeepBoxNodePathDialog.Callback {
            override fun onNodeSelected(
                srcNode: Node?,
                dstNode: Node,
                method: DeepBoxNodePathDialog.Method
            ) {
                dialog.clearClassification()
                dialog.binding.classificationEntry.text = dstNode.name
                // These appends run after clearClassification. A null node id or name is stored as
                // an empty string.
                dialog.selectedBoxesNodeIds.add(dstNode.nodeId ?: "")
                dialog.selectedBoxesNodeNames.add(dstNode.name ?: "")
            }

            override fun onInboxSelected() {
                dialog.clearClassification()
            }

            // Delete, rename and share have no effect in this flow.
            override fun deleteNode(node: Node) {
                // noop
            }

            override fun renameClicked(node: Node) {
                // noop
            }

            override fun shareClicked(node: Node) {
                // noop
            }
        })

    }
}
