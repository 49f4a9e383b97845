// Stand-in for the platform's PDF writer (Skia's PDF backend behind android.graphics.pdf.PdfDocument), which
// has no native library on a JVM: a Robolectric shadow whose page canvas keeps the bitmaps drawn on it and
// whose writeTo writes a PDF of those pages, each bitmap a JPEG image at the place it was drawn. PdfDocument's
// own page bookkeeping runs unchanged. Registered for every test in src/test/resources/robolectric.properties.
package ch.abacus.android.deepscan.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

@Implements(PdfDocument::class)
class ShadowPdfDocument {

    /**
     * The real PdfDocument this shadow is attached to, injected by Robolectric, so that its
     * private checks and fields can be reached by reflection.
     */
    @RealObject
    private lateinit var document: PdfDocument

    /**
     * Every started page with its recording canvas, in start order; nativeWriteTo turns them into
     * page objects in that same order.
     */
    private val pages = ArrayList<Pair<PdfDocument.PageInfo, PageCanvas>>()

    /** The page's canvas: the bitmaps drawn at a position, in drawing order. */
    class PageCanvas : Canvas() {
        // Each entry is a bitmap with its left and top position, with y counted downwards from the
        // top of the page, as Canvas does.
        val images = ArrayList<Triple<Bitmap, Float, Float>>()

        // Records instead of drawing, and the paint is ignored. Only this drawBitmap overload is
        // captured, so any other drawing call goes to Canvas and never reaches the written PDF.
        override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
            images += Triple(bitmap, left, top)
        }
    }

    /**
     * A fixed handle; the native methods below get it back and ignore it.
     */
    @Implementation
    fun nativeCreateDocument(): Long = 1

    @Implementation
    fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        // Keeps the platform's rules by calling PdfDocument's own private checks, so starting a
        // page on a closed document, or before the previous page is finished, still throws.
        ReflectionHelpers.callInstanceMethod<Unit>(document, "throwIfClosed")
        ReflectionHelpers.callInstanceMethod<Unit>(document, "throwIfCurrentPageNotFinished")
        val canvas = PageCanvas()
        // Page's constructor is not public, so reflection builds the page around the recording
        // canvas.
        val page = ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java, from(Canvas::class.java, canvas), from(PdfDocument.PageInfo::class.java, pageInfo)
        )
        // Stored where PdfDocument keeps its current page, so the platform's finishPage and
        // unfinished-page check act on this page.
        ReflectionHelpers.setField(document, "mCurrentPage", page)
        pages += pageInfo to canvas
        return page
    }

    /**
     * Finishing and closing have nothing native to do: the pages live only in the list above.
     */
    @Implementation
    fun nativeFinishPage(nativeDocument: Long) {
    }

    @Implementation
    fun nativeClose(nativeDocument: Long) {
    }

    @Implementation
    fun nativeWriteTo(nativeDocument: Long, out: OutputStream, chunk: ByteArray) {
        // Objects are numbered from 1 by their list position. Object 1 is the catalog, and object
        // 2 is the page tree, left empty until every page's number is known.
        val objects = arrayListOf(text("<< /Type /Catalog /Pages 2 0 R >>"), ByteArray(0))
        // Appends an object and returns its PDF number, which equals the new list size; the first
        // image of the first page becomes object 3.
        fun add(bytes: ByteArray): Int {
            objects.add(bytes)
            return objects.size
        }
        // For each page, in order: its image objects first, then its content stream, then the page
        // object, whose number map returns as one of the tree's kids.
        val kids = pages.map { (info, canvas) ->
            val images = canvas.images.map { (bitmap, left, top) ->
                val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                // Each bitmap becomes a JPEG at quality 90 inside a DCTDecode image XObject, and
                // /Length is the JPEG's byte count.
                val id = add(
                    text("<< /Type /XObject /Subtype /Image /Width ${bitmap.width} /Height ${bitmap.height} /ColorSpace /DeviceRGB " +
                        "/BitsPerComponent 8 /Filter /DCTDecode /Length ${jpeg.size} >>\nstream\n") + jpeg + text("\nendstream")
                )
                // PDF pages count upwards from the bottom edge
                id to "q ${bitmap.width} 0 0 ${bitmap.height} $left ${info.pageHeight - top - bitmap.height} cm /Im$id Do Q"
            }
            // Each image is placed by a cm matrix that scales the unit square to the bitmap size
            // and moves it into place. On a page 842 high, a 100-pixel-high bitmap drawn at top 20
            // gets its lower edge at y 842 - 20 - 100 = 722.
            val content = images.joinToString("\n") { it.second }
            // /Length uses the string length, which is the byte count because the content is plain
            // ASCII.
            val contents = add(text("<< /Length ${content.length} >>\nstream\n$content\nendstream"))
            // Each image is named /Im plus its object number, which matches the Do operators in
            // the content.
            val xObjects = images.joinToString(" ") { "/Im${it.first} ${it.first} 0 R" }
            // MediaBox is the PageInfo size, and the page object's number is the value map
            // collects into kids.
            add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] " +
                "/Resources << /XObject << $xObjects >> >> /Contents $contents 0 R >>"))
        }
        // Written last, once the page numbers exist; two pages give /Count 2.
        objects[1] = text("<< /Type /Pages /Kids [${kids.joinToString(" ") { "$it 0 R" }}] /Count ${kids.size} >>")

        val pdf = ByteArrayOutputStream()
        pdf.write(text("%PDF-1.4\n"))
        // Each offset is the byte position where an object's header starts, read before that
        // object is written.
        val offsets = objects.mapIndexed { i, body ->
            pdf.size().also { pdf.write(text("${i + 1} 0 obj\n") + body + text("\nendobj\n")) }
        }
        // Byte offset of the cross-reference table, which startxref points to at the end.
        val xref = pdf.size()
        // Entry 0 is the required free head, so the table has one entry more than there are
        // objects.
        pdf.write(text("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n"))
        // The ten-digit, zero-padded offset plus " 00000 n " and the newline makes each entry
        // exactly 20 bytes, the fixed size PDF readers expect.
        offsets.forEach { pdf.write(text("%010d 00000 n \n".format(it))) }
        pdf.write(text("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n"))
        out.write(pdf.toByteArray())
    }

    /**
     * ISO-8859-1 maps every character to one byte, so string lengths and byte lengths agree.
     */
    private fun text(s: String) = s.toByteArray(Charsets.ISO_8859_1)
}
