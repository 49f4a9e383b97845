/*
 * Runs the given callback once on an AsyncTask background thread and returns no result.
 */
package ch.abacus.docscan.pipeline

import android.os.AsyncTask

internal class BackgroundTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {
    override fun doInBackground(vararg params: Void?): Void? {
        callback()
        return null
    }
}
