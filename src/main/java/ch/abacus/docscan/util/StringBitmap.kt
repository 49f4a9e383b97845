/*
 * Turns stored page bytes into display bitmaps. PDFs are rendered from their first page. Other
 * images are decoded, turned upright from their EXIF rotation, capped at 2048 pixels per side and
 * optionally perspective-corrected from a corner perimeter. ScanPage.bitmap picks the path by
 * content type and caches results in BitmapCache under a key built from the page id and perimeter.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import androidx.exifinterface.media.ExifInterface

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.imageData
import ch.abacus.docscan.ux.main.DataTypeId
import ch.abacus.documentscanner.model.structure.CGPoint

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * PdfRenderer needs a file descriptor, so the bytes are first written to a temporary file. If that
 * write fails, the descriptor stays null and the function returns null.
 */
fun ByteArray.pdfToBitmap(width: Int): Bitmap? {
    var output: Bitmap? = null
    var fileDescriptor: ParcelFileDescriptor? = null
    var renderer: PdfRenderer? = null
    try {
        val outputFileName = File.createTempFile("temp", null)
        FileOutputStream(outputFileName).use { it.write(this) }
        fileDescriptor = ParcelFileDescriptor.open(outputFileName, ParcelFileDescriptor.MODE_READ_ONLY)
    } catch (e: IOException) {
    }
    fileDescriptor?.also {
        renderer = PdfRenderer(fileDescriptor!!)
        renderer?.also {
            val page = renderer?.openPage(0)
            page?.apply {
                // Height follows the page's aspect ratio in integer math, multiplying before
                // dividing so precision is kept. For example, a 612x792 page at width 1000 gives
                // 792*1000/612 = 1294.
                output = Bitmap.createBitmap(width, height * width / this.width, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(output)
                // -1 is opaque white, so areas the page leaves transparent come out white.
                canvas.drawColor(-1 /*0xFFFFFFFF*/)
                canvas.drawBitmap(output, 0f, 0f, null)
                page.render(output, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                page.close()
            }
            renderer?.close()
        }
    }
    return output
}

fun ByteArray.imgToBitmap(homographyExtractor: HomographyExtractor?, perimeter: List<CGPoint>?, context: Context): Bitmap? {
    val inputStream = ByteArrayInputStream(this)
    val bitmapOptions = BitmapFactory.Options().apply {
        inScaled = false
        inJustDecodeBounds = false
        inPreferredConfig = Bitmap.Config.RGB_565
        inDither = true
    }
    // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel and less colour depth.
    val originalImage: Bitmap = BitmapFactory.decodeByteArray(this, 0, size, bitmapOptions)

    // The EXIF rotation is read from its own stream over the same bytes. It is applied after any
    // downscaling, so the 2048 cap is checked on the unrotated image.
    val exifInterface = ExifInterface(inputStream)
    val orientation = exifInterface.rotationDegrees
    val matrix = Matrix()
    matrix.postRotate(orientation.toFloat())

    val resizedImage = if (originalImage.width > 2048 || originalImage.height > 2048) {
        val size = originalImage.resize(2048, 2048)
        Bitmap.createBitmap(size, 0, 0, size.width, size.height, matrix, false)
    } else {
        Bitmap.createBitmap(originalImage, 0, 0, originalImage.width, originalImage.height, matrix, false)
    }

    // Perspective correction runs only when both a perimeter and an extractor are given. If it
    // returns null, the upright image is used instead.
    return perimeter?.let {
        homographyExtractor?.correctPerspective(resizedImage, perimeter)
    } ?: resizedImage
}

/**
 * Scales the bitmap to fit inside the box while keeping its aspect ratio. For example, 4000x3000
 * into 2048x2048 gives ratios 1.33 and 1.0, so the width becomes 2048 and the height 2048/1.33 =
 * 1536. Non-positive bounds return the bitmap unchanged.
 */
private fun Bitmap.resize(maxWidth: Int, maxHeight: Int): Bitmap {
    if (maxHeight > 0 && maxWidth > 0) {
        val ratioBitmap = width.toFloat() / height.toFloat()
        val ratioMax = maxWidth.toFloat() / maxHeight.toFloat()

        val finalWidth: Int
        val finalHeight: Int
        if (ratioMax > ratioBitmap) {
            finalWidth = (maxHeight.toFloat() * ratioBitmap).toInt()
            finalHeight = maxHeight
        } else {
            finalWidth = maxWidth
            finalHeight = (maxWidth.toFloat() / ratioBitmap).toInt()
        }
        return Bitmap.createScaledBitmap(this, finalWidth, finalHeight, true)
    } else {
        return this
    }
}

fun ScanPage.bitmap(context: Context, homographyExtractor: HomographyExtractor?, perimeter: List<CGPoint>?): Bitmap? {
    try {
        // Pages with different perimeters are cached separately, for example under the id followed
        // by "0.0,0.0:1.0,0.0". Without a perimeter the key is the id alone.
        val key = "$id${perimeter?.map{ "${it.x},${it.y}" }?.joinToString(":") ?: ""}"
        val image = BitmapCache.memoryCache[key]
        if (image != null) {
            return image
        }
        val data = this.imageData(context)
        // PDF pages render at width 1000 and ignore the perimeter. Any exception on either path
        // makes the function return null.
        val bitmap = if (data?.contentType() == DataTypeId.idPdf) {
            data.pdfToBitmap(1000)
        } else {
            data?.imgToBitmap(homographyExtractor, perimeter, context)
        }
        BitmapCache.memoryCache.put(key, bitmap)
        return bitmap
    } catch (exception: Exception) {
        return null
    }
}
