/*
 * Opens the tags sheet with the dialog's deep boxes, selected tags and first deep box and box ids,
 * using empty strings when none. The listener is itself the callback, so the chosen tags redraw
 * the dialog's tag view.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.models.DeepBoxTag

internal class TagsClickListener(private val dialog: DeepBoxNewItemDialog) : View.OnClickListener,
    TagsBottomSheetDialog.Callback {
    override fun onClick(v: View?) {
        TagsBottomSheetDialog.newInstance(
            selectedDeepBoxesIds = dialog.deepBoxesIds,
            tagsList = dialog.selectedTags,
            deepBoxId = dialog.deepBoxesIds.firstOrNull() ?: "",
            boxId = dialog.boxesIds.firstOrNull() ?: ""
        ).display(dialog.context, this)
    }

    override fun onTagsSelected(tags: ArrayList<DeepBoxTag>) {
        dialog.updateTagsView(tags)
    }
}
