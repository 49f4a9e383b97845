/*
 * Builds a Material alert dialog with one text field, used to create or rename a box or a folder.
 * BaseType picks the hint, message and empty-name error. Whether a non-empty name was passed picks
 * rename or create wording for the title and the positive button. A text watcher shows the
 * empty-name error while the user types. The positive button hands a non-empty name to the
 * Callback.
 */
package ch.abacus.android.deepscan.views

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.utils.AfterTextChangedWatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * All inputs arrive through the constructor and none are put in the arguments bundle.
 */
class DeepBoxCreateOrRenameDialog(
    private val baseType: BaseType,
    val name: String? = null,
    val listener: Callback? = null
) : DialogFragment() {

    companion object {
        const val TAG = "DeepboxCreateOrRenameDialog"
    }

    enum class BaseType {
        BOX, FOLDER
    }

    interface Callback {
        fun onCreateOrRename(name: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A null root is passed to inflate because the view is handed to the dialog builder with
        // setView rather than to a parent.
        val layoutInflator = LayoutInflater.from(context)
        val view = layoutInflator.inflate(R.layout.dialog_deepbox_view_edit_text, null)
        val editTextLayout = view.findViewById<TextInputLayout>(R.id.editTextLayout)
        val editText = view.findViewById<TextInputEditText>(R.id.editText)

        // Set ui elements
        editTextLayout.setHint(getHint())
        if (name != null) {
            // Rename mode starts with the current name filled in, so the user edits it rather than
            // retyping it.
            editText.setText(name)
        }
        // Sets the error whenever the field becomes empty and clears it as soon as any text is
        // entered.
        editText.addTextChangedListener(
            AfterTextChangedWatcher(
                AfterTextChangedWatcher.AfterTextChangedListener { s -> editTextLayout.error = if (s.isNullOrEmpty()) context?.getString(getEmptyError()) else null })
        )

        val alertDialogBuilder = MaterialAlertDialogBuilder(requireContext())
            .setTitle(getTitle())
            .setMessage(getMessage())
            .setView(view)

        alertDialogBuilder.setNegativeButton(
            R.string.app_cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            })

        alertDialogBuilder.setPositiveButton(
            getActionText(),
            DialogInterface.OnClickListener { dialog, _ ->
                if (editText.text.isNullOrEmpty()) {
                    // Show error
                    editTextLayout.error = context?.getString(getEmptyError())
                } else {
                    // perform the callback action
                    listener?.onCreateOrRename(editText.text.toString())
                }
                dialog.dismiss()
            })
        return alertDialogBuilder.create()
    }

    /**
     * Throws for any context that is not an AppCompatActivity, because only that type supplies
     * supportFragmentManager.
     */
    fun display(context: Context) {
        if (context is AppCompatActivity) {
            show(context.supportFragmentManager, TAG)
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    /**
     * A null or empty name both count as create, so passing "" gives the create title and button.
     */
    private fun isRename() = !name.isNullOrEmpty()
    private fun getHint() = when (baseType) {
        BaseType.BOX -> R.string.deepbox_create_box_hint
        BaseType.FOLDER -> R.string.deepbox_create_folder_hint
    }

    /**
     * Example: BOX with name "Taxes" gives deepbox_rename_box, and FOLDER with no name gives
     * deepbox_create_folder.
     */
    private fun getTitle() = when (baseType) {
        BaseType.BOX -> if (isRename()) R.string.deepbox_rename_box else R.string.deepbox_create_box
        BaseType.FOLDER -> if (isRename()) R.string.deepbox_rename_folder else R.string.deepbox_create_folder
    }

    private fun getMessage() = when (baseType) {
        BaseType.BOX -> R.string.deepbox_enter_box_name
        BaseType.FOLDER -> R.string.deepbox_enter_folder_name
    }

    private fun getActionText() = if (isRename()) R.string.deepbox_action_rename else R.string.deepbox_action_create
    private fun getEmptyError() = when (baseType) {
        BaseType.BOX -> R.string.deepbox_error_empty_box_name
        BaseType.FOLDER -> R.string.deepbox_error_empty_folder_name
    }
}
