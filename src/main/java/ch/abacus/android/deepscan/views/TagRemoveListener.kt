/*
 * Removes the clicked tag view from the tag group and drops its tag from the dialog's selected
 * tags.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.models.DeepBoxTag

internal class TagRemoveListener(
    private val tag: DeepBoxTag,
    private val dialog: DeepBoxNewItemDialog,
    private val removeAllowed: Boolean
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.binding.tagsGroupView.removeView(v)
        // Removal is by equality; a tag that is absent leaves the list unchanged.
        dialog.selectedTags.remove(tag)
    }
}
