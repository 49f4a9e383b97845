/*
 * Handles a tap on a personal tag chip's close icon by asking the user to confirm in a Material
 * alert. Only a positive answer drops the tag from the sheet's selection, deletes it through the
 * sheet's view model and reports the remaining selection to the sheet's listener.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.DeepBoxTag

import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// Delete Button
internal class DeleteTagClickListener(private val tag: DeepBoxTag, private val dialog: TagsBottomSheetDialog, private val tagsGroupView: ChipGroup?) : View.OnClickListener{
    override fun onClick(v: View?) {
        // If the sheet is not attached to a context, the tap does nothing and no alert appears.
        dialog.context?.let { context ->
            MaterialAlertDialogBuilder(context)
                .setTitle(dialog.getString(R.string.tags_delete_title))
                .setMessage(dialog.getString(R.string.tags_delete_message))
                .setNegativeButton(R.string.app_cancel) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                }
                .setPositiveButton(context.getString(R.string.app_yes)) { dialogInterface, _ ->
                    dialog.removeTagFromSelectedList(tag)

                    dialog.viewModel.deleteTag(tag)
                    // This runs after the removal above, so the callback gets the selection
                    // without the deleted tag.
                    dialog.listener?.onTagsSelected(dialog.selectedTags)

                    dialogInterface.dismiss()
                }
                .create()
                .show()
        }
    }
}
