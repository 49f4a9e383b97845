/*
 * Gzip-compresses strings as UTF-8, and decompress reverses compress. Both work entirely in
 * memory, so IO errors during the copy are rethrown as AssertionError instead of being declared.
 */
package ch.abacus.docscan.util

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import kotlin.text.Charsets.UTF_8

fun String.compress(): ByteArray {
    val obj = ByteArrayOutputStream()
    try {
        val gzip = GZIPOutputStream(obj)
        gzip.write(toByteArray(UTF_8))
        gzip.close()
    } catch (ex: IOException) {
        throw AssertionError(ex)
    }
    return obj.toByteArray()
}

fun ByteArray.decompress(): String {
    // Bytes without a valid gzip header fail here, outside the try, with a plain IOException.
    val inputStream = GZIPInputStream(ByteArrayInputStream(this))
    val obj = ByteArrayOutputStream()
    try {
        val buffer = ByteArray(8192)
        while (true) {
            val ret = inputStream.read(buffer)
            // read returns -1 at the end of the stream, which ends the 8 KB copy loop.
            if (ret <= 0) {
                break
            }
            obj.write(buffer, 0, ret)
        }
    } catch (ex: IOException) {
        throw AssertionError(ex)
    }
    return String(obj.toByteArray(), UTF_8)
}
