/*
 * Stateless helpers used across screens: finding a file's mime type, printing a byte count for
 * people, and closing the soft keyboard.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap

import java.io.File
import java.net.URLConnection
import java.util.Locale

object AbaUtils {

    /**
     * A content Uri asks its provider; a file path is typed by its extension, first through the
     * platform's table, then the JDK's. Null when neither knows it.
     */
    fun getMimeType(path: String, ctx: Context?, file: File): String? {
        if (path.startsWith("content:")) {
            // A null context, or a provider that reports no type, falls through to the extension
            // lookup below.
            ctx?.contentResolver?.getType(Uri.parse(path))?.let { return it }
        }
        // Lowercased so that "SCAN.PDF" and "scan.pdf" find the same entry.
        val extension = file.extension.lowercase(Locale.ROOT)
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            ?: URLConnection.guessContentTypeFromName(file.name)
    }

    /**
     * Bytes in the largest unit that keeps the number at least 1, e.g. 1536 gives "1.5 KB".
     */
    fun getFileSize(bytes: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var size = bytes.toDouble()
        var unit = 0
        // Division stops at TB, so 2048 TB prints as "2048.0 TB"; 5242880 bytes divides twice to
        // 5.0 and prints "5.0 MB", with the locale's decimal mark.
        while (size >= 1024 && unit < units.lastIndex) {
            size /= 1024
            unit++
        }
        // Below 1024 the raw count is printed without decimals, e.g. "512 B".
        return if (unit == 0) "$bytes ${units[0]}" else String.format(Locale.getDefault(), "%.1f %s", size, units[unit])
    }

    /**
     * The size the server reports for a node; an unknown size gives an empty string.
     */
    fun getFileSizeDeepBox(size: Int?): String = size?.let { getFileSize(it.toLong()) } ?: ""

    fun hideKeyboardFromView(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
