/*
 * Shows or hides the comments section of the node info dialog on each click. It also swaps the
 * arrow icon between expand and collapse, with the same primary text tint in both states.
 */
package ch.abacus.android.deepscan.settings

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogDeepBoxInfoBinding

class CommentsContainerToggleListener(private val context: Context?, private val binding: DialogDeepBoxInfoBinding): View.OnClickListener {
    override fun onClick(view: View?) {
        with(binding) {
            // Only VISIBLE counts as open. A container that is INVISIBLE or GONE gets expanded on
            // click.
            if (commentsContainer.visibility == View.VISIBLE) {
                commentsContainer.visibility = View.GONE
                // The context must be non-null when clicked, or the `!!` throws a
                // NullPointerException.
                expandCommentsImageView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_action_expand))
                ImageViewCompat.setImageTintList(expandCommentsImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_text_primary)))
            } else {
                commentsContainer.visibility = View.VISIBLE
                expandCommentsImageView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_action_collapse))
                ImageViewCompat.setImageTintList(expandCommentsImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_text_primary)))
            }
        }
    }
}
