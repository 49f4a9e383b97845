package ch.abacus.android.deepscan.views

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.network.Resource

private class DbFileObserver(private val dialog: DeepBoxNewItemDialog) :
    Observer<Resource<MutableList<LocalDeepBoxFile>>> {
    override fun onChanged(response: Resource<MutableList<LocalDeepBoxFile>>) {
        // Only the first file of the result is kept; empty or missing data resets dbFile to null.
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
}
