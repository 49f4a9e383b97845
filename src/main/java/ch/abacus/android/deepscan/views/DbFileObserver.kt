/*
 * Loads the stored row for the dialog's file into the dialog each time the observed resource
 * changes. onChanged keeps only the first row on the dialog. It then queues up to two runnables on
 * the activity's UI thread, in a fixed order. The lock-down runnable is queued first, and only for
 * an uploaded row that is not a copy. The fill runnable follows and copies the row's names, boxes,
 * dates, type, comment and tags into the dialog state and its views.
 */
package ch.abacus.android.deepscan.views

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.utils.getDayFormatterLocale

internal class DbFileObserver(private val dialog: DeepBoxNewItemDialog) :
    Observer<Resource<List<LocalDeepBoxFile>>> {
    override fun onChanged(response: Resource<List<LocalDeepBoxFile>>) {
        // Null data or an empty list sets dbFile to null, and then nothing on screen changes.
        dialog.dbFile = response.data?.firstOrNull()
        dialog.dbFile?.let { nnDbFile ->
            if (nnDbFile.uploaded && !dialog.copyOfFile) {
                // File has been uploaded, bind uploaded status handling
                (dialog.context as AppCompatActivity).runOnUiThread(dbFileUploadedUpdate(nnDbFile))
            }

            // update the info
            (dialog.context as AppCompatActivity).runOnUiThread(dbFileUpdate(nnDbFile))
        }
    }

    /**
     * An uploaded file is not saved again: the save button goes and the settings can't be changed.
     */
    private fun dbFileUploadedUpdate(file: LocalDeepBoxFile) = Runnable {
        with(dialog.binding) {
            fab.visibility = View.GONE
            // All six pickers are disabled but keep showing their values.
            listOf(boxView, classificationView, documentView, reminderView, expirationView, documentTypeView)
                .forEach { it.isEnabled = false }
            addTagButton.visibility = View.GONE
            commentsEditText.isEnabled = false
        }
    }

    /**
     * Shows the stored file and fills the fields from its row, so saving again keeps them. A copy
     * keeps the "copy of" name that showFileInfo gives it.
     */
    private fun dbFileUpdate(file: LocalDeepBoxFile) = Runnable {
        dialog.showImageDialog(dialog.sessionId)
        if (!dialog.copyOfFile) {
            // For example, the title "scan.pdf" with fileExtension ".pdf" becomes "scan".
            // removeSuffix leaves a title that lacks the extension unchanged.
            dialog.binding.fileNameEditText.setText(file.title.removeSuffix(dialog.fileExtension))
        }
        // Each list is wrapped in a new ArrayList, so additions made by the dialog do not change
        // the row's lists.
        dialog.deepBoxesIds = ArrayList(file.deepBoxNodeIds)
        dialog.boxesIds = ArrayList(file.boxNodeIds)
        dialog.boxNames = ArrayList(file.boxNodeNames)
        dialog.binding.boxEntry.text = dialog.createBoxNamesString()
        file.selectedBoxesNodeIds?.let { dialog.selectedBoxesNodeIds = ArrayList(it) }
        file.selectedBoxesTitles?.let { titles ->
            dialog.selectedBoxesNodeNames = ArrayList(titles)
            // The classification entry shows only the first selected title.
            titles.firstOrNull()?.let { dialog.binding.classificationEntry.text = it }
        }
        // The dates are assigned even when null, which clears the dialog's values. The text
        // entries below change only for non-null dates, so earlier text stays.
        dialog.documentDate = file.documentDate
        dialog.reminderDate = file.reminderDate
        dialog.expirationDate = file.expirationDate
        file.documentDate?.let { dialog.binding.dateEntry.text = getDayFormatterLocale().format(it) }
        file.reminderDate?.let { dialog.binding.reminderEntry.text = getDayFormatterLocale().format(it) }
        file.expirationDate?.let { dialog.binding.expirationEntry.text = getDayFormatterLocale().format(it) }
        file.selectedDocTypeId?.let {
            // The type name may be null and is stored as it is.
            dialog.selectedDocType = Tuple(it, file.selectedDocTypeName)
            dialog.binding.typeSpinner.text = file.selectedDocTypeName
        }
        file.comment?.let { dialog.binding.commentsEditText.setText(it) }
        // Null tags become an empty list. The tags stay editable unless the row is uploaded and
        // not a copy.
        dialog.updateTagsView(file.selectedTags ?: ArrayList(), !file.uploaded || dialog.copyOfFile)
    }
}
