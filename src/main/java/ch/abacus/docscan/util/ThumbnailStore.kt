/*
 * Keeps one JPEG thumbnail per scan page in a thumbnails folder under the app's files directory,
 * named by page id. thumbnail returns the stored file, creating it on first request through
 * storeThumbnailForScanPage. That method either uses a bitmap it is given or rebuilds one from the
 * page's source URI with the PDF or image decoding helpers. Generation is serialised on the shared
 * injected HomographyExtractor.
 */
package ch.abacus.docscan.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.ux.main.DataTypeId

import java.io.File
import java.io.IOException

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ThumbnailStore {

    companion object : KoinComponent {
        private const val THUMBNAIL_MAX_DIM = 1024
        private const val IMAGES_ROOT = "thumbnails"
        val homographyExtractor: HomographyExtractor by inject()

        /**
         * Every call locks the same extractor instance, so two thumbnail builds from this class
         * never overlap.
         */
        fun storeThumbnailForScanPage(context: Context, scanPage: ScanPage, bmp: Bitmap?) {
            synchronized(homographyExtractor) {
                // The lambda runs immediately, so the source is read only when no bitmap was
                // passed. A missing source yields null.
                val bitmap = bmp ?: {
                    val sourceUri = Uri.parse(scanPage.sourceUri)
                    if (sourceUri.hasContent(context)) {
                        val inputStream = sourceUri.inputStream(context)

                        val data: ByteArray? = inputStream?.readBytes()
                        val type = data?.contentType()

                        when (type) {
                            DataTypeId.idPdf -> {
                                // PDFs render 384 pixels wide and are then scaled like any other
                                // bitmap below.
                                data?.pdfToBitmap(384)
                            }
                            else -> {
                                val perimeter = scanPage.image?.perimeter
                                data?.imgToBitmap(homographyExtractor, perimeter, context)
                            }
                        }
                    } else {
                        null
                    }
                }()

                // With no bitmap the function returns without writing a file, so thumbnail will
                // return null.
                val width = bitmap?.width ?: return
                val height = bitmap.height

                val max = listOf(width, height).maxOrNull()!!
                // The longer side is scaled to 1024 in either direction, so small images get
                // enlarged. For example, 384x497 gives a ratio of about 2.06 and a 791x1024
                // thumbnail.
                val ratio = THUMBNAIL_MAX_DIM.toFloat() / max

                val resized = Bitmap.createScaledBitmap(bitmap,
                        (width * ratio).toInt(),
                        (height * ratio).toInt(),
                        true)

                try {
                    val imgFile = imageFile(scanPage, context)
                    imgFile.outputStream().let {
                        // Saved as JPEG at quality 85, overwriting any existing file for the page.
                        resized.compress(Bitmap.CompressFormat.JPEG, 85, it)
                        it.close()
                    }
                } catch (e: IOException) {
                    // could not store thumbnail: ignore, will be recreated on next request
                }
            }
        }

        fun thumbnail(scanPage: ScanPage, context: Context): Bitmap? {
            val imgFile = imageFile(scanPage, context)

            if (!imgFile.exists()) {
                storeThumbnailForScanPage(context, scanPage, null)
            }

            // Checked again because generation may not have produced a file.
            if (!imgFile.exists()) {
                return null
            }

            return BitmapFactory.decodeFile(imgFile.path)
        }

        fun imageFile(scanPage: ScanPage, context: Context): File {
            val imagePathRoot = File(context.filesDir, IMAGES_ROOT)
            if (!imagePathRoot.exists()) {
                imagePathRoot.mkdir()
            }
            return File(imagePathRoot, "${scanPage.id}.jpg")
        }
    }
}
