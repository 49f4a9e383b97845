/*
 * Click handler for a comment row's edit button: it closes the row's slider first, then opens the
 * dialog's comment editor for this comment.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import ch.abacus.android.deepscan.models.Comment
import ch.abacus.android.lib.widget.IconButton
import ch.abacus.android.lib.widget.LayerSliderLayout

internal class CommentEditClickListener(val view: View,
                                            private val slider: LayerSliderLayout,
                                            val comment: Comment,
                                            private val delete: IconButton,
                                            private val dialog: DeepBoxInfoDialog): View.OnClickListener {

    override fun onClick(v: View?) {
        slider.close()
        dialog.launchCommentDialog(comment)
    }
}
