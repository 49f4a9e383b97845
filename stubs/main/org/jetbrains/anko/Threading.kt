// Replacement of Anko (org.jetbrains.anko, not served): the Context.runOnUiThread the scanner calls.
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs f on the main thread: at once when called there, else posted to the main looper.
 */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f()
    } else {
        mainHandler.post { f() }
    }
}
