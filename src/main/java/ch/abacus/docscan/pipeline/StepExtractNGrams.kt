/*
 * Generates n-grams for each line, stores their mean pixelsPerCharacter on the page and classes
 * each n-gram by its ratio to that mean.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.generateNGrams
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTextSize
import org.koin.core.component.KoinComponent

class StepExtractNGrams(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    override fun main() {
        structure.lines.forEach { it.generateNGrams(structure, 4) }
        val n = scanPage.structure.ngrams()
        // Guarded so that a page without n-grams never divides by zero.
        if (n.isNotEmpty()) { scanPage.structure.averagePixelsPerCharacter = (n.map { it.pixelsPerCharacter }).sum() / n.size }
        n.forEach {
            val d = it.pixelsPerCharacter / structure.averagePixelsPerCharacter
            it.textSize = when {
                // A ratio up to 1.2 is small and up to 1.8 is medium; a mean of 10 and an n-gram
                // of 15 give 1.5, so medium.
                d <= 1.2 -> ScanTextSize.small; d <= 1.8 -> ScanTextSize.medium; else -> ScanTextSize.large }
        }
        completed()
    }
}
