/*
 * Starts text recognition when the host is MainActivity, otherwise does nothing. Each result,
 * bound to the dialog's view lifecycle, replaces the file name text.
 */
package ch.abacus.android.deepscan.views

import android.view.View

import ch.abacus.android.deepscan.mainActivity.MainActivity

internal class TextRecognitionClickListener(private val dialog: DeepBoxNewItemDialog) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        (dialog.context as? MainActivity)?.startTextRecognition()
        (dialog.context as? MainActivity)?.textRecognitionResult?.observe(
            dialog.viewLifecycleOwner
        ) {
            dialog.binding.fileNameEditText.setText(it.toString())
        }
    }
}
