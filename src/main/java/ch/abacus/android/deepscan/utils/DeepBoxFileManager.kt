/*
 * Handles the app's files: shared content is read through the ContentResolver and copied into
 * filesDir/shared, downloaded bytes or response bodies go into the public Downloads folder, and a
 * mime type is turned into an icon or an extension. The write methods log I/O errors through
 * AbaLog and return null or false instead of throwing.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import ch.abacus.android.deepscan.R
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody

/**
 * Files of the app: content shared into it is copied into app storage, downloads go to the public
 * Downloads folder, and a mime type gives its icon and file extension.
 */
class DeepBoxFileManager(private val context: Context) {

    /**
     * Copies the content behind a content or file Uri into the app's "shared" folder under its
     * display name and returns the copy's path; null when there is no Uri or it can't be read.
     */
    fun getPathFromInputStreamUri(uri: Uri?): String? {
        if (uri == null) {
            return null
        }
        return try {
            val dir = File(context.filesDir, SHARED_STORAGE)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // A later share with the same display name overwrites the earlier copy.
            val file = File(dir, getDisplayName(uri))
            // A provider that yields no stream gives null before any file is opened for writing.
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // use closes both streams, even when the copy throws.
            input.use { stream -> file.outputStream().use { stream.copyTo(it) } }
            file.absolutePath
        } catch (e: Exception) {
            AbaLog.e(TAG, "Could not copy $uri", e)
            null
        }
    }

    private fun getDisplayName(uri: Uri): String {
        var name: String? = null
        if (uri.scheme == "content") {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    name = cursor.getString(0)
                }
            }
        }
        // Only the last path segment is kept, so a name can't leave the folder.
        return File(name ?: uri.lastPathSegment ?: "shared_file").name
    }

    /**
     * The icon of a file type: PDF, image or any other file; null mime types get the file icon.
     */
    fun getDrawableToMimeType(mimeType: String?): Drawable? {
        // Lowercased first, so "Application/PDF" also gets the PDF icon; contains also matches
        // types such as "application/x-pdf".
        val type = mimeType?.lowercase() ?: ""
        val drawable = when {
            type.contains("pdf") -> R.drawable.ic_file_pdf
            type.startsWith("image") -> R.drawable.ic_file_image
            else -> R.drawable.ic_file_other
        }
        return ContextCompat.getDrawable(context, drawable)
    }

    /**
     * The extension with its dot for a mime type, e.g. ".pdf" for "application/pdf"; the subtype
     * when the platform knows no extension for it, and "" without a mime type.
     */
    fun getFileExtensionToMimeType(mimeType: String?): String {
        if (mimeType.isNullOrEmpty()) {
            return ""
        }
        // Fallback trace: "application/x-foo+json; v=1" drops everything up to '/', then from ';'
        // and from '+', leaving "x-foo". A type without '/' is kept whole.
        val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
            ?: mimeType.substringAfter('/').substringBefore(';').substringBefore('+')
        return if (extension.isEmpty()) "" else ".$extension"
    }

    /**
     * Writes downloaded bytes into the public Downloads folder; a name without an extension gets
     * the one of its mime type. Returns false when there are no bytes or the write fails.
     */
    fun saveDownloadedFile(name: String, azureFile: ByteArray?, mimeType: String?): Boolean {
        if (azureFile == null) {
            return false
        }
        // Any dot counts as an extension, so "report" with "application/pdf" becomes "report.pdf",
        // while "v1.2 notes" is kept as it is.
        val fileName = if (name.contains('.')) name else name + getFileExtensionToMimeType(mimeType)
        return try {
            val dir = getDownloadsDirectory()
            // Only the file-name part of fileName is used, and an existing file of that name is
            // overwritten.
            File(dir, File(fileName).name).writeBytes(azureFile)
            true
        } catch (e: IOException) {
            AbaLog.e(TAG, "Could not save $fileName", e)
            false
        }
    }

    /**
     * Streams a downloaded PDF to "<Downloads>/<title>.pdf", the file FileContentDialog opens.
     */
    fun writeApiResponseBodyToDisk(body: ResponseBody?, title: String?): Boolean {
        if (body == null || title == null) {
            return false
        }
        return try {
            val file = File(getDownloadsDirectory(), "$title.pdf")
            // The response stream is read to its end and closed by use; an existing file with the
            // same title is replaced.
            body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
            true
        } catch (e: IOException) {
            AbaLog.e(TAG, "Could not write $title", e)
            false
        }
    }

    /**
     * Loads the whole file into memory and throws read errors to the caller.
     */
    fun fullyReadFileToBytes(file: File): ByteArray = file.readBytes()

    private fun getDownloadsDirectory(): File {
        // Created when missing, so the first download on a device has a folder to go to.
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }

    companion object {
        private const val TAG = "DeepBoxFileManager"
        const val SHARED_STORAGE = "shared"
    }
}
