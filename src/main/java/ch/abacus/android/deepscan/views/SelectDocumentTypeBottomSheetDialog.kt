/*
 * Bottom sheet with three options, scan, album and import, each of which notifies the host through
 * the matching Callback method and then closes the sheet. It takes no arguments, so newInstance
 * only constructs it. display shows it through an AppCompatActivity's fragment manager and throws
 * for any other context.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.deepscan.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SelectDocumentTypeBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * This is assigned in onAttach only when the host context implements Callback; if it does not,
     * every option simply dismisses the sheet.
     */
    private var listener: Callback? = null

    /**
     * This throws IllegalArgumentException for a context that is not an AppCompatActivity, because
     * only that type provides supportFragmentManager here.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            this.show(
                context.supportFragmentManager,
                SelectDocumentTypeBottomSheetDialog::class.java.toString()
            )
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Callback) {
            listener = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_select_document_type, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        refViews(view)
    }

    /**
     * Listeners are attached in onViewCreated, after the layout has been inflated, so each of
     * these view ids must exist in dialog_select_document_type.
     */
    private fun refViews(view: View) {
        view.findViewById<View>(R.id.scanView).setOnClickListener {
            listener?.onScanSelected()
            dismiss()
        }

        view.findViewById<View>(R.id.albumView).setOnClickListener {
            listener?.onAlbumSelected()
            dismiss()
        }

        view.findViewById<View>(R.id.importView).setOnClickListener {
            listener?.onImportSelected()
            dismiss()
        }
    }

    companion object {
        fun newInstance(): SelectDocumentTypeBottomSheetDialog {
            return SelectDocumentTypeBottomSheetDialog()
        }
    }

    interface Callback {
        fun onScanSelected()
        fun onImportSelected()
        fun onAlbumSelected()
    }
}
