/*
 * Shows or hides the policy section of the node info dialog on each click. It also swaps the arrow
 * icon between expand and collapse, with the same primary text tint in both states.
 */
package ch.abacus.android.deepscan.settings

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogDeepBoxInfoBinding

class PolicyContainerToggleListener(private val context: Context?, private val binding: DialogDeepBoxInfoBinding): View.OnClickListener {
    override fun onClick(view: View?) {
        with(binding) {
            // Only VISIBLE counts as open. An INVISIBLE or GONE container gets expanded on click.
            if (policyContainer.visibility == View.VISIBLE) {
                policyContainer.visibility = View.GONE
                // The context must be non-null when clicked, or the `!!` throws a
                // NullPointerException.
                expandPolicyImageView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_action_expand))
                ImageViewCompat.setImageTintList(expandPolicyImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_text_primary)))
            } else {
                policyContainer.visibility = View.VISIBLE
                expandPolicyImageView.setImageDrawable(ContextCompat.getDrawable(context!!, R.drawable.ic_action_collapse))
                ImageViewCompat.setImageTintList(expandPolicyImageView, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.content_text_primary)))
            }
        }
    }
}
