// Stand-in for the platform's PDF engine (pdfium behind android.graphics.pdf.PdfProcessor), which has no
// native library on a JVM: a Robolectric shadow that reads the page count and page sizes from the PDF's
// own page objects and renders each page as a blank white sheet. PdfRenderer and its Page run unchanged
// on top of it. Registered for every test in src/test/resources/robolectric.properties.
package ch.abacus.android.deepscan.views.viewpager

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Replaces the class by name because it is not in the public SDK. create parses page sizes once,
 * and the getters then serve them from pages.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class ShadowPdfProcessor {

    /** Width and height in points of each page, in page order. */
    private var pages: List<Pair<Int, Int>> = emptyList()

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        // ISO-8859-1 maps every byte to one char, so binary content decodes without error and the
        // regexes see the raw bytes.
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("file not in PDF format or corrupted")
        // Each MediaBox gives width x1 - x0 and height y1 - y0, truncated: [0 0 200 100] yields
        // 200 to 100.
        val boxes = MEDIA_BOX.findAll(text).map { box ->
            val (x0, y0, x1, y1) = box.destructured.toList().map { it.toFloat() }
            (x1 - x0).toInt() to (y1 - y0).toInt()
        }.toList()
        // A page without a box of its own takes the last one given (e.g. its page tree's).
        pages = (0 until PAGE.findAll(text).count()).map { boxes.getOrNull(it) ?: boxes.lastOrNull() ?: LETTER }
    }

    @Implementation
    fun getNumPages(): Int = pages.size

    @Implementation
    fun getPageWidth(pageNum: Int): Int = pages[pageNum].first

    @Implementation
    fun getPageHeight(pageNum: Int): Int = pages[pageNum].second

    @Implementation
    fun renderPage(pageNum: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, renderFormFields: Boolean) {
        // Only fills the bitmap white; clip, transform and the other parameters do not change the
        // output.
        bitmap.eraseColor(Color.WHITE)
    }

    /**
     * Nothing is retained, released or destroyed, since no native state exists.
     */
    @Implementation
    fun retainPage(pageNum: Int) {
    }

    @Implementation
    fun releasePage(pageNum: Int) {
    }

    @Implementation
    fun ensurePdfDestroyed() {
    }

    companion object {
        /**
         * The lookahead matches /Type /Page but not /Type /Pages, so the PDF from
         * UiTestSupport.pdf gives exactly one match.
         */
        private val PAGE = Regex("""/Type\s*/Page(?![A-Za-z])""")
        /**
         * The four numbers of a MediaBox array, each of which may be negative or have a decimal
         * part.
         */
        private val MEDIA_BOX = Regex("""/MediaBox\s*\[\s*(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s+(-?[\d.]+)\s*]""")
        /**
         * US Letter in points, used when a PDF has no MediaBox at all.
         */
        private val LETTER = 612 to 792
    }
}
