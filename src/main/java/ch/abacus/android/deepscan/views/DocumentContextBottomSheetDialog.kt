/*
 * Bottom sheet offering duplicate, copy-link and delete actions for one LocalDeepBoxFile, and
 * reporting each choice to a host that implements Callback. newInstance stores the file as JSON in
 * the fragment arguments, and onCreate parses it back, so the file is available again whenever the
 * fragment is recreated from its arguments. Each action calls the host and then dismisses the
 * sheet; delete first asks for confirmation.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.Gson

class DocumentContextBottomSheetDialog : BottomSheetDialogFragment() {

    /**
     * This is null until onCreate parses the arguments, and it stays null if they hold no "file"
     * entry; the callbacks receive it as it is.
     */
    private var file: LocalDeepBoxFile? = null

    /**
     * This is set only when the attaching context implements Callback; otherwise the actions just
     * dismiss the sheet without notifying anyone.
     */
    private var listener: Callback? = null

    private fun getArgs(file: LocalDeepBoxFile): Bundle {
        val args = Bundle()
        args.putString("file", Gson().toJson(file))

        return args
    }

    private fun putArgs(bundle: Bundle?) {
        this.file =
            bundle?.getString("file")?.let { Gson().fromJson(it, LocalDeepBoxFile::class.java) }
    }

    /**
     * Only an AppCompatActivity provides the supportFragmentManager used here, and the class name
     * string serves as the fragment tag.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            this.show(
                context.supportFragmentManager,
                DocumentContextBottomSheetDialog::class.java.toString()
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        putArgs(arguments)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_document_context, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(R.id.txtTitle).text = file?.title

        refViews(view)
    }

    private fun refViews(view: View) {
        view.findViewById<View>(R.id.duplicateView).setOnClickListener {
            listener?.onDuplicateClicked(file)
            dismiss()
        }

        view.findViewById<View>(R.id.copyView).setOnClickListener {
            listener?.onCopyLinkClicked(file)
            dismiss()
        }

        // The delete callback runs only from the positive button of the confirmation dialog;
        // cancel closes that dialog and leaves the sheet open.
        view.findViewById<View>(R.id.deleteView).setOnClickListener {
            context?.let {
                MaterialAlertDialogBuilder(it)
                    .setTitle(getString(R.string.dialog_delete_title))
                    .setMessage(getString(R.string.dialog_delete_message))
                    .setNegativeButton(R.string.app_cancel) { di, _ ->
                        di.dismiss()
                    }
                    .setPositiveButton(it.getString(R.string.app_yes)) { _, _ ->
                        listener?.onDeleteClicked(file)
                        // This dismisses the bottom sheet itself, not only the confirmation
                        // dialog.
                        dismiss()
                    }.create().show()
            }
        }
    }

    companion object {
        fun newInstance(file: LocalDeepBoxFile): DocumentContextBottomSheetDialog {
            val dialog = DocumentContextBottomSheetDialog()
            dialog.arguments = dialog.getArgs(file = file)

            return dialog
        }
    }

    interface Callback {
        fun onDuplicateClicked(file: LocalDeepBoxFile?)
        fun onCopyLinkClicked(file: LocalDeepBoxFile?)
        fun onDeleteClicked(file: LocalDeepBoxFile?)
    }
}
