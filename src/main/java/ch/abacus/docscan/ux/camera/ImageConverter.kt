/*
 * Each convert call makes a full JPEG round trip: the NV21 bytes are compressed through YuvImage
 * at quality 90 and decoded again. A non-zero rotation adds one more Bitmap copy.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.media.Image
import java.io.ByteArrayOutputStream

/**
 * Turns a YUV_420_888 camera frame into an upright Bitmap: the planes are packed as NV21 (Y, then
 * interleaved V and U), decoded through YuvImage and rotated by the frame's rotation.
 */
class ImageConverter(private val context: Context) {

    fun convert(image: Image, rotation: Int): Bitmap {
        val width = image.width
        val height = image.height
        // NV21 holds width*height luma bytes plus half that again for chroma; for 640x480 that is
        // 307200 + 153600 = 460800.
        val nv21 = ByteArray(width * height * 3 / 2)

        val yPlane = image.planes[0]
        var offset = 0
        for (row in 0 until height) {
            for (col in 0 until width) {
                // Indexing by row and pixel stride skips padding, so a plane with rowStride 672 at
                // width 640 still gives 640 bytes per row.
                nv21[offset++] = yPlane.buffer.get(row * yPlane.rowStride + col * yPlane.pixelStride)
            }
        }
        val uPlane = image.planes[1]
        val vPlane = image.planes[2]
        // Chroma is halved in both directions, so a 640x480 frame gives 320x240 V,U pairs, exactly
        // the 153600 remaining bytes.
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                nv21[offset++] = vPlane.buffer.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[offset++] = uPlane.buffer.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }

        val jpeg = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(Rect(0, 0, width, height), 90, jpeg)
        val bytes = jpeg.toByteArray()
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Rotation 0 returns the decoded bitmap itself. Any other value is taken in degrees, e.g.
        // 90 turns a 640x480 frame into a 480x640 bitmap.
        if (rotation == 0) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
