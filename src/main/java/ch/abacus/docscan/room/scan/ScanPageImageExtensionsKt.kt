/*
 * imageData returns the in-memory bytes when they are loaded and otherwise reads sourceUri as a
 * stream. unloadImageData drops the cached bytes.
 */
@file:JvmName("ScanPageImageExtensionsKt")

package ch.abacus.docscan.room.scan

import android.content.Context
import android.net.Uri
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.inputStream
import java.io.IOException

@Throws(IOException::class)
fun ScanPage.imageData(context: Context): ByteArray {
    // Any failure, including a null stream, becomes an IOException, and bytes read from the URI
    // are not cached on the image.
    return image?.imageData ?: run {
        try {
            Uri.parse(this.sourceUri).inputStream(context).use { inputStream -> inputStream!!.readBytes() }
        } catch (e: Exception) {
            throw IOException("Failed to read resource")
        }
    }
}

fun ScanPage.unloadImageData() {
    image?.imageData = null
}

fun ScanImage.validatePerimeter(): Boolean {
    // Only x coordinates are checked. A null perimeter counts as invalid, while an empty list
    // counts as valid.
    return perimeter?.all { !it.x.isInfinite() && !it.x.isNaN() } ?: false
}
