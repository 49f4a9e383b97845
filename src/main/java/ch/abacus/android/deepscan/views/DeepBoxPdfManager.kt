/*
 * Shows one page at a time of a PDF file in an ImageView through the platform PdfRenderer, and
 * enables the optional previous and next buttons to match. renderPdfFile opens the renderer and a
 * first page, then showPage replaces the one open page with the requested index. Both the renderer
 * and the page stay open between calls until onStopRenderer closes them.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.widget.ImageView
import ch.abacus.android.deepscan.utils.AbaLog
import java.io.File
import java.io.IOException

class DeepBoxPdfManager {

    private val TAG: String = DeepBoxPdfManager::class.java.name

    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null

    /**
     * This is refreshed from the renderer on every showPage call and stays 0 until a document has
     * been opened.
     */
    var pageCount: Int = 0
    private var currentPageNumber = 0

    lateinit var currentPage: PdfRenderer.Page

    private lateinit var pdfRenderer: PdfRenderer

    fun renderPdfFile(
        file: File,
        pdfImageView: ImageView,
        context: Context,
        previousButton: ImageView?,
        nextButton: ImageView?
    ): Boolean {
        this.previousButton = previousButton
        this.nextButton = nextButton
        // An IOException from opening or rendering is caught here, so callers get false instead of
        // an exception.
        try {
            openRenderer(context, file)
            showPage(currentPageNumber, pdfImageView)

        } catch (ioException: IOException) {
            AbaLog.d(TAG, "Exception opening document", ioException)
            return false
        }
        return true
    }

    fun onStopRenderer() {
        // Closing is skipped unless both lateinit properties were assigned, because reading an
        // unassigned one would throw.
        if (::pdfRenderer.isInitialized && ::currentPage.isInitialized) try {
            closeRenderer()
        } catch (ioException: IOException) {
            AbaLog.d(TAG, "Exception closing document", ioException)
        }
    }

    @Throws(IOException::class)
    private fun openRenderer(context: Context?, file: File) {
        if (context == null) return

        AbaLog.println("file size: ${file.length()}")
        val fileDescriptor = ParcelFileDescriptor.open(
            file,
            ParcelFileDescriptor.MODE_READ_ONLY
        )
        pdfRenderer = PdfRenderer(fileDescriptor)
        currentPage = pdfRenderer.openPage(currentPageNumber)
    }

    @Throws(IOException::class)
    private fun closeRenderer() {
        try {
            currentPage.close()
            pdfRenderer.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showPage(index: Int, pdfImageView: ImageView) {
        pageCount = pdfRenderer.pageCount
        if (index < 0) return
        if (index >= pdfRenderer.pageCount) return
        // PdfRenderer allows only one open page at a time, so the previous page must be closed
        // before another is opened.
        currentPage.close()
        currentPage = pdfRenderer.openPage(index)
        val bitmap = Bitmap.createBitmap(currentPage.width, currentPage.height, Bitmap.Config.ARGB_8888)
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
        pdfImageView.setImageBitmap(bitmap)

        // For example, with 3 pages and index 2, previous is enabled and next is disabled because
        // 3 < 3 is false.
        previousButton?.isEnabled = index != 0
        nextButton?.isEnabled = index + 1 < pageCount
    }
}
