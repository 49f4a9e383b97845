/*
 * Extension helpers on Uri that infer a MIME type from the URI string's file extension and open
 * content through the context's ContentResolver; a URI with no authority is rejected before any
 * resolver call, and an IOException while opening is printed and turned into null or false.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import java.io.IOException
import java.io.InputStream

val Uri.mimeType: String?
    get() {
        // With no recognisable extension in the URI string, the lookup yields null.
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(this.toString())
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
    }

val Uri.isPdf: Boolean
    get() = if (mimeType != null) {
        // Any type containing "pdf" matches, e.g. "application/pdf" gives true.
        mimeType?.contains("pdf") == true
    } else false

/**
 * The caller owns the returned stream and must close it.
 */
fun Uri.inputStream(context: Context): InputStream? {
    if (this.authority == null) {
        return null
    }

    try {
        return context.contentResolver.openInputStream(this)
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}


fun Uri.tmpfile(context: Context): InputStream? {
    if (this.authority == null) {
        return null
    }

    try {
        return context.contentResolver.openInputStream(this)
    } catch (e: IOException) {
        e.printStackTrace()
    }

    return null
}


fun Uri.hasContent(context: Context): Boolean {
    if (this.authority == null) {
        return false
    }

    var toClose: InputStream?
    try {
        // The stream is opened only to prove the content is readable, then closed at once.
        toClose = context.contentResolver.openInputStream(this)
    } catch (e: IOException) {
        e.printStackTrace()
        return false
    }
    // A failure while closing is not caught here and reaches the caller
    toClose?.close()

    return true
}
