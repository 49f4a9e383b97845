/*
 * Click handler for a comment row's delete button: it closes the row's slider and asks the dialog
 * to delete that comment under the dialog's current node.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

internal class CommentDeleteClickListener(val view: View,
                                            private val slider: LayerSliderLayout,
                                            val comment: Comment,
                                            private val delete: IconButton,
                                            private val dialog: DeepBoxInfoDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        // If the node has no id, the handler returns before closing the slider. A comment without
        // an id closes the slider but deletes nothing.
        val nodeId = dialog.node.nodeId ?: return
        slider.close()
        comment.commentId?.let { dialog.deleteComment(nodeId, it) }
    }
}
