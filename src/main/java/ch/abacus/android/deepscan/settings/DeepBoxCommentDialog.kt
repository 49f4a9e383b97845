/*
 * Shows a bottom sheet with a text field pre-filled from the given comment. Pressing save hides
 * the keyboard, hands the current text to the listener and dismisses the sheet. display opens it
 * through an AppCompatActivity's support fragment manager and rejects any other Context.
 */
package ch.abacus.android.deepscan.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.utils.AbaUtils

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText

/**
 * Bottom sheet for editing a comment; the text is returned through the callback when saved. The
 * callback is not saved, so a sheet recreated by the system (no-argument constructor) closes.
 */
class DeepBoxCommentDialog(val comment: String? = null, val listener: Callback? = null) : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(comment: String?, listener: Callback): DeepBoxCommentDialog {
            return DeepBoxCommentDialog(comment, listener)
        }
    }

    private var rootView: View? = null

    fun display(context: Context) {
        if (context is AppCompatActivity) {
            // The tag is the companion object's toString result.
            show(context.supportFragmentManager, DeepBoxCommentDialog.toString())
        } else {
            throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dismisses at once when no listener was passed, as happens when the system recreates the
        // sheet through the no-argument constructor.
        if (listener == null) dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The parent's view is discarded; the sheet always uses the inflated comment layout.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.dialog_deep_box_comment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        val commentText = view.findViewById<TextInputEditText>(R.id.commentText)

        comment?.let {
            commentText.setText(it)
        }

        view.findViewById<View>(R.id.saveComment).setOnClickListener {
            AbaUtils.hideKeyboardFromView(view)
            // Sends the text as typed, which may be empty; the listener gets no separate cancel
            // call.
            listener?.onCommentChanged(commentText.text.toString())
            dismiss()
        }

        commentText.requestFocus()

        // Requesting focus first and forcing the soft input visible opens the keyboard on the
        // field as soon as the sheet appears.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    interface Callback {
        fun onCommentChanged(commentText: String)
    }

}
