/*
 * Lets callers pass a single lambda for afterTextChanged instead of writing all three TextWatcher
 * methods; the other two stay empty.
 */
package ch.abacus.android.deepscan.utils

import android.text.Editable
import android.text.TextWatcher

/**
 * TextWatcher that only reports the text after each change.
 */
class AfterTextChangedWatcher(private val listener: AfterTextChangedListener) : TextWatcher {

    fun interface AfterTextChangedListener {
        fun afterTextChanged(s: Editable?)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        // nothing to do here
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // nothing to do here
    }

    override fun afterTextChanged(s: Editable?) {
        // Called once per edit, after the text has changed.
        listener.afterTextChanged(s)
    }
}
