package ch.abacus.android.deepscan.utils

import android.content.Context
import android.widget.Toast
import java.io.File

object FileUtils {

    /**
     * Generates file (in private mode) for scanned document with given name
     * @param context The current context of the Activity
     * @param imageFileName The name of the output file
     * @param isImage Whether the file is a PNG image instead of a PDF
     * @return File output, or null if the output folder could not be created
     */
    fun getOutputFile(context: Context?, imageFileName: String, isImage: Boolean = false): File? {
        // If context is null, the parent is null and the path becomes the relative "documents"
        // rather than a folder under the app's private files directory.
        val outputDirectory =
            File(context?.filesDir, "documents")
        var success = true
        var outputFile: File? = null

        if (outputDirectory.exists().not()) {
            // mkdir creates only this last folder level. If it fails, a toast is shown and null is
            // returned.
            success = outputDirectory.mkdir()
        }

        // The extension is appended here, so imageFileName should be passed without one.
        if (success && isImage) {
            outputFile = File(outputDirectory, "$imageFileName.png")

        } else if (success) {
            outputFile = File(outputDirectory, "$imageFileName.pdf")
        } else {
            Toast.makeText(context, "Could not create file", Toast.LENGTH_SHORT).show()
        }


        return outputFile
    }

}
