/*
 * PDF helpers for scans: images are drawn onto the pages of a platform PdfDocument and written to
 * a file, and a finished file is opened read-only and handed to PDFAdapter for display.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.os.ParcelFileDescriptor
import androidx.viewpager2.widget.ViewPager2
import ch.abacus.android.deepscan.views.viewpager.PDFAdapter
import java.io.File

/**
 * Writes scanned images into one PDF and shows a PDF page by page in a ViewPager2.
 */
object CustomPDFRenderer {

    /**
     * One page per image, each the size of its image, written to documents/<name>.pdf in the
     * app's files; a path as name keeps only its file name. Null when the file can't be written.
     */
    fun createPDFWithMultipleImage(context: Context, bitmaps: ArrayList<Bitmap>, name: String): File? {
        val file = FileUtils.getOutputFile(context, File(name).nameWithoutExtension) ?: return null
        val document = PdfDocument()
        return try {
            bitmaps.forEachIndexed { index, bitmap ->
                val pageInfo = PdfDocument.PageInfo.Builder(bitmap.width, bitmap.height, index + 1).create()
                val page = document.startPage(pageInfo)
                page.canvas.drawBitmap(bitmap, 0f, 0f, null)
                document.finishPage(page)
            }
            // use closes the stream even when writeTo throws, and the exception then leads to the
            // null result.
            file.outputStream().use { document.writeTo(it) }
            file
        } catch (e: Exception) {
            AbaLog.e("CustomPDFRenderer", "Could not write ${file.path}", e)
            null
        } finally {
            // Runs on success and on failure, so the document's pages are freed either way.
            document.close()
        }
    }

    /**
     * Sets the pages of the PDF on the pager; hideToolbar shows the zoomable full-screen pages
     * (the details layout) instead of the card thumbnails.
     */
    fun initPdfViewer(context: Context, file: File, viewPager: ViewPager2, hideToolbar: Boolean) {
        // Throws FileNotFoundException when the file is missing; the open descriptor is passed to
        // the adapter, which reads the pages from it.
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        viewPager.adapter = PDFAdapter(descriptor, context, hideToolbar)
    }
}
