package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.models.DeepBoxTag

private class TagsClickListener(private val dialog: DeepBoxNewItemDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        TagsBottomSheetDialog.newInstance(
            dboIds = dialog.deepBoxesIds,
            dboTags = dialog.selectedTags,
            defaultDboId = dialog.deepBoxesIds.firstOrNull() ?: "",
            defaultBoxId = dialog.boxesIds.firstOrNull() ?: ""
        ).display(dialog.context, object : TagsBottomSheetDialog.Callback {
            override fun onTagsSelected(tags: ArrayList<DeepBoxTag>) {
                // The picked tags replace what the tags view shows.
                dialog.updateTagsView(tags)
            }
        })
    }
}
