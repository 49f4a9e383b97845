/*
 * Copies an image from a source content URI into the shared MediaStore images collection as a JPEG
 * entry, then tries to add a 50×50 micro thumbnail. insertImage first inserts the metadata row,
 * then streams the bytes into it, then builds the thumbnail from the system's mini thumbnail
 * through storeThumbnail. It returns the new entry's URI string, or null when the row cannot be
 * created or the copy fails. A failed copy deletes the row again, so no empty entry is left
 * behind.
 */
package ch.abacus.docscan.util

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore.Images
import java.io.IOException

object CapturePhotoUtils {
    fun insertImage(
        cr: ContentResolver,
        uri: Uri,
        title: String?,
        description: String?
    ): String? {
        val values = ContentValues()
        values.put(Images.Media.TITLE, title)
        values.put(Images.Media.DISPLAY_NAME, title)
        values.put(Images.Media.DESCRIPTION, description)
        values.put(Images.Media.MIME_TYPE, "image/jpeg")
        // Add the date meta data
        values.put(Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(Images.Media.DATE_TAKEN, System.currentTimeMillis())
        var url: Uri? = null
        // A null result from insert is turned into an exception so that both failure paths return
        // null before any row exists.
        var stringUrl: String? = null /* value to be returned */; url = try {
            cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw Exception()
        } catch (e: Exception) {
            return null
        }
        // Copy file to the URI
        try {
            val imageOut = cr.openOutputStream(url) ?: throw Exception()
            val imageIn = cr.openInputStream(uri) ?: throw Exception()
            try {
                val buffer = ByteArray(8192)
                var size = 0
                // The read count is assigned inside the condition, and -1 ends the loop; only size
                // bytes are written because the last read can fill the buffer only partly.
                while (imageIn.read(buffer).also { size = it } != -1) {
                    imageOut.write(buffer, 0, size)
                }
            } finally {
                imageIn.close()
                imageOut.close()
            }
            val id = ContentUris.parseId(url)
            // Wait until MINI_KIND thumbnail is generated.
            try {
                val miniThumb: Bitmap = Images.Thumbnails.getThumbnail(
                    cr,
                    id, Images.Thumbnails.MINI_KIND, null
                )
                // Any failure here, including a null URI from insert inside storeThumbnail, is
                // swallowed, so the copied image is still returned.
                storeThumbnail(cr, miniThumb, id, 50f, 50f, Images.Thumbnails.MICRO_KIND)
            } catch (e: Exception) {
                // The image is already stored; a missing thumbnail does not discard it.
            }
            stringUrl = url.toString()
        } catch (e: Exception) {
            // The row was inserted before the copy, so it is removed here to keep no entry without
            // content.
            if (url != null) {
                cr.delete(url, null, null)
                url = null
            }
        }
        return stringUrl
    }

    private fun storeThumbnail(
        cr: ContentResolver,
        source: Bitmap,
        id: Long,
        width: Float,
        height: Float,
        kind: Int
    ): Bitmap? {
        // Create the matrix to scale it
        val matrix = Matrix()
        // The scale factors map any source to the given size; for a 400×200 source, scaleX is
        // 0.125 and scaleY is 0.25, which gives 50×50.
        val scaleX = width / source.width
        val scaleY = height / source.height
        matrix.setScale(scaleX, scaleY)
        val thumb: Bitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        val values = ContentValues(4)
        values.put(Images.Thumbnails.KIND, kind)
        values.put(Images.Thumbnails.IMAGE_ID, id.toInt())
        values.put(Images.Thumbnails.HEIGHT, thumb.height)
        values.put(Images.Thumbnails.WIDTH, thumb.width)
        val url: Uri = cr.insert(Images.Thumbnails.EXTERNAL_CONTENT_URI, values)!!
        return try {
            val thumbOut = cr.openOutputStream(url)
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut)
            thumbOut!!.close()
            thumb
        } catch (ex: IOException) {
            null
        }
    }
}
