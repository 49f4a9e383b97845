/*
 * Opens the document type sheet with the dialog's current type id preselected, or an empty id when
 * none is set. A chosen type is stored on the dialog and its name shown.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.models.Tuple

internal class DocTypeClickListener(private val dialog: DeepBoxNewItemDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        DocTypeBottomSheetDialog.newInstance(defaultDoctypeId = dialog.selectedDocType?.id ?: "")
            .display(dialog.context, object : DocTypeBottomSheetDialog.Callback {
                override fun onDoctypeSelected(docType: Tuple) {
                    dialog.selectedDocType = docType
                    dialog.binding.typeSpinner.setText(docType.name)
                }
            })
    }
}
