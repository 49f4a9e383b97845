/*
 * Finishes a scanned page's processing. It stamps device details into the page metadata, copies
 * each word's n-gram tags onto the word, marks the page complete and saves it through the injected
 * repository. Only after that save does it drop the line spatial relationships and the word
 * n-grams. It then stores the OCR HTML and calls completed().
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.os.Build
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.ux.zoom.OcrHtmlStore
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepCompletion(scanPage: ScanPage,
                        context: Context,
                        sessionGuid: String): BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        super.main()
        // Built from the SDK level, model and release, then suffixed with a fixed version string
        // and an Unknown marker.
        val deviceId = "Android-" + Build.VERSION.SDK + "-" + Build.MODEL + "/" + Build.VERSION.RELEASE
        scanPage.metadata.deviceId = deviceId + ":0.1.29:Unknown"

        // Each word's tags become all of its n-grams' tags in n-gram order; duplicates are kept,
        // and a word with no n-grams gets an empty list.
        for (word in structure.words) {
            val tags: MutableList<ScanTag> = emptyList<ScanTag>().toMutableList()
            for (ngram in word.ngrams) {
                tags.addAll(ngram.tags)
            }
            word.tags = tags.toMutableList()
        }

        scanPage.processingComplete = true
        scanPageRepository.updateScanPage(sessionGuid, this.scanPage)
        // This runs after the repository call, so the save sees the relationships still set.
        scanPage.structure.lineSpatialRelationships = null

        // Flattens the tags again for words reached through lines, so tags are in place before the
        // n-grams are cleared.
        for (line in scanPage.structure.lines) {
            val words = line.words
            for (word in words) {
                val tags: MutableList<ScanTag> = emptyList<ScanTag>().toMutableList()
                for (ngram in word.ngrams) {
                    tags.addAll(ngram.tags)
                }
                word.tags = tags.toMutableList()
                // Safe to clear only because the tags were copied onto the word just above.
                word.ngrams.clear()
            }
        }

        OcrHtmlStore.storeOcrHtmlForScanPage(scanPage, context)
        completed()
    }
}
