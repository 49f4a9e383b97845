/*
 * Turns PDF pages into bitmaps on demand and caches them by page index. getPage renders a missing
 * page once and serves it from the map afterwards. loadMore evicts pages outside a window around
 * the shown page, then fills that window through getPage.
 */
package ch.abacus.android.deepscan.views.viewpager

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.util.DisplayMetrics

/**
 * Renders the pages of one PDF into bitmaps and keeps those around the page last shown, so paging
 * back and forth does not render again. PdfRenderer opens one page at a time and is not thread-safe,
 * so every page is rendered on the caller's thread.
 */
class PdfBitmapPool(
    private val pdfRenderer: PdfRenderer,
    private val config: Bitmap.Config,
    densityDpi: Int
) {

    /**
     * Rendered pages by index.
     */
    val bitmaps = HashMap<Int, Bitmap>()

    // A page is measured in points (1/72 inch) and drawn at one point per dp.
    private val scale = (if (densityDpi > 0) densityDpi else DisplayMetrics.DENSITY_DEFAULT).toFloat() /
            DisplayMetrics.DENSITY_DEFAULT

    /**
     * The page's bitmap, rendered now if it is not in the pool; null for an index outside the
     * document.
     */
    fun getPage(position: Int): Bitmap? {
        if (position < 0 || position >= pdfRenderer.pageCount) return null
        return bitmaps[position] ?: render(position).also { bitmaps[position] = it }
    }

    /**
     * Renders the neighbours of the page shown and drops the pages further away than those. They
     * are not recycled: an image view may still show them.
     */
    fun loadMore(position: Int) {
        // With RANGE 1 and position 5 the window is 4..6, so pages 3 and 7 leave the map and pages
        // 4, 5 and 6 are rendered if missing; getPage returns null for window ends past either end
        // of the document.
        val keep = (position - RANGE)..(position + RANGE)
        bitmaps.keys.filter { it !in keep }.forEach { bitmaps.remove(it) }
        keep.forEach { getPage(it) }
    }

    private fun render(position: Int): Bitmap {
        val page = pdfRenderer.openPage(position)
        try {
            // At 320 dpi the scale is 2, so a 612 x 792 point page becomes a 1224 x 1584 bitmap;
            // maxOf keeps each side at least 1 px, since a zero-sized bitmap is rejected.
            val bitmap = Bitmap.createBitmap(
                maxOf(1, (page.width * scale).toInt()),
                maxOf(1, (page.height * scale).toInt()),
                config
            )
            // Pages have no background of their own.
            bitmap.eraseColor(Color.WHITE)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            return bitmap
        } finally {
            // Closing in finally frees the renderer for the next openPage even if drawing throws.
            page.close()
        }
    }

    companion object {
        private const val RANGE = 1
    }
}
