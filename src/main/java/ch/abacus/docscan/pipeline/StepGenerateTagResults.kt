/*
 * Collects the tags of each word's n-grams into that word, replacing its previous tags. It then
 * rebuilds the page's tagResults with one entry per ScanPayloadType, keyed by raw value and sorted
 * by ascending probability. The step then completes synchronously.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.tags
import ch.abacus.docscan.room.scan.ScanPageRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepGenerateTagResults(
    scanPage: ScanPage,
    context: Context,
    sessionGuid: String,
) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        structure.lines.flatMap {
            it.words
        }.forEach { word ->
            word.tags = word.ngrams.flatMap { ngram -> ngram.tags }.toMutableList()
        }

        scanPage.tagResults = mutableMapOf()
        ScanPayloadType.values().forEach {
            scanPage.tagResults[it.rawValue] = scanPage.structure.tags(it).sortedBy { tag -> tag.probability }
        }

        completed()
    }
}
