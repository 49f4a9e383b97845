/*
 * Sets the page's perimeter, the four corners of the document within its bitmap. The bitmap is
 * loaded first because completed() reads it. PDFs and pages that already have a perimeter finish
 * at once, while others wait for HomographyExtractor's callback. completed() then replaces a
 * missing or invalid perimeter with the full bitmap outline before finishing the step, and any
 * exception in main goes to failed().
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.validatePerimeter
import ch.abacus.docscan.util.BitmapCache
import ch.abacus.docscan.util.bitmap
import ch.abacus.docscan.util.isPdf
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepExtractPerspective(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    private val homographyExtractor: HomographyExtractor by inject()

    var bitmap: Bitmap? = null

    override fun main() {
        super.main()
        try {
            // A null bitmap throws here and ends in failed(), so later code can rely on it being
            // set.
            bitmap = scanPage.bitmap(context, null, null)!!
            if (Uri.parse(scanPage.sourceUri).isPdf == true) { completed(); return }
            if (scanPage.image?.perimeter != null) { completed(); return }
            homographyExtractor.homographyForBitmap(this.bitmap!!) {
                // Runs in the extractor's callback, so the step completes only when detection
                // reports back. No corners found: no perimeter, so completed() outlines the whole bitmap.
                if (scanPage.image == null) { scanPage.image = ScanImage() }; scanPage.image?.perimeter = it.ifEmpty { null }
                // Removes the cache entry held under this page's id once detection has answered.
                BitmapCache.memoryCache.remove(scanPage.id)
                completed()
            }
        }
        catch (e: Exception) { failed(e) }
    }
    // Without a valid perimeter the whole bitmap is used as the page outline.
    override fun completed() {
        if (scanPage.image?.perimeter == null || scanPage.image?.validatePerimeter() == false) {
            val b = bitmap!!
            if (scanPage.image == null) { scanPage.image = ScanImage() }
            // Corners run clockwise from top-left in bitmap pixels; a 1000×1400 bitmap gives
            // (0,0), (1000,0), (1000,1400), (0,1400).
            scanPage.image?.perimeter = listOf(ch.abacus.documentscanner.model.structure.CGPoint(x = 0f, y = 0f), ch.abacus.documentscanner.model.structure.CGPoint(x = b.width.toFloat(), y = 0f), ch.abacus.documentscanner.model.structure.CGPoint(x = b.width.toFloat(), y = b.height.toFloat()), ch.abacus.documentscanner.model.structure.CGPoint(x = 0f, y = b.height.toFloat())) } ; super.completed() } }
