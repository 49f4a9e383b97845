/*
 * Extracts the words on a scanned page. It renders the page bitmap from the image perimeter using
 * the injected homography extractor, saves a thumbnail, and replaces the page structure with one
 * framed to the bitmap's size. It then runs ML Kit text recognition asynchronously. Each
 * recognized element becomes a ScanWord, and the step reports completed or failed only from the
 * task listeners, or from the catch block for synchronous errors.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.graphics.Rect
import android.util.Log
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.homography.zero
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.util.bitmap
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepExtractWords(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    private val homographyExtractor by inject<HomographyExtractor>()
    private val detector = TextRecognition.getClient()

    override fun main() {
        super.main()

        try {
            // If no bitmap can be produced, the step completes at once, with no thumbnail and no
            // new structure, so the page keeps its earlier structure.
            val cgImage = scanPage.bitmap(
                context,
                homographyExtractor,
                scanPage.image?.perimeter
            ) ?: return completed()

            ThumbnailStore.storeThumbnailForScanPage(context, scanPage, cgImage)

            // The structure is replaced before recognition starts, so earlier words are dropped
            // even if recognition later fails or finds nothing; a 1200x1600 bitmap gives the frame
            // origin (0,0) and size 1200x1600.
            scanPage.structure = ScanStructure()
            scanPage.structure.frame = CGRect(CGPoint.zero, CGSize(cgImage.width, cgImage.height))

            // A rotation of 0 makes the returned bounding boxes use the bitmap's own pixel
            // coordinates, matching the frame set above.
            val image = InputImage.fromBitmap(cgImage, 0)
            detector.process(image)
                .addOnSuccessListener { result ->
                    processTextRecognitionResult(result)
                }
                .addOnFailureListener { error ->
                    failed(error)
                }
                .addOnCanceledListener {
                    // Cancellation also triggers the complete listener, which only completes
                    // successful tasks.
                    completed()
                }
                .addOnCompleteListener {
                    // Complete fires after success or failure, so the detector is closed once and
                    // completed() runs here only for a successful task.
                    detector.close()
                    if (it.isSuccessful) completed()
                }

        } catch (e: Exception) {
            // Only synchronous errors land here, from rendering, the thumbnail or starting the
            // task; recognition errors arrive through the failure listener.
            failed(e)
        }
    }

    private fun processTextRecognitionResult(texts: Text) {
        val blocks = texts.textBlocks

        // The step still completes afterwards, and the structure keeps whatever words a fresh
        // ScanStructure holds.
        if (blocks.size == 0) {
            Log.d("TAG", "No text found")
            return
        }

        // Flattening block by block, then line by line, keeps the words in the recognizer's block
        // and line order.
        val lines = blocks.flatMap { it.lines }
        val elements = lines.flatMap { it.elements }

        val words = elements.map {
            val text = it.text
            val cgBoundingBox = it.boundingBox!!.cgRect()
            ScanWord(frame = cgBoundingBox, text = text)
        }

        scanPage.structure.words = words.toMutableList()
    }
}

/**
 * Converts edge coordinates to origin plus size, e.g. left 10, top 20, right 110, bottom 50 gives
 * origin (10,20) and size 100x30.
 */
fun Rect.cgRect(): CGRect {
    return CGRect(CGPoint(left, top), CGSize(right - left, bottom - top))
}
