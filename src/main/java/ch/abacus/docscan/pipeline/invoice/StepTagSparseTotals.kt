/*
 * Selects the amount due on sparse pages. A rule combines an amount-tag check with a search for
 * total keywords in the lines reached by walking left from the candidate. A keyword-based
 * probability scores each candidate. Candidates are the last amount-tagged n-gram of each
 * TabLeftOf root line, and the rule runs on them with Role.amountDue.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.pipeline.Rule
import ch.abacus.docscan.pipeline.any
import ch.abacus.docscan.pipeline.totals
import ch.abacus.docscan.pipeline.pAmountDue

import org.koin.core.component.KoinComponent

class StepTagSparseTotals(scanPage: ScanPage, context: Context, sessionGuid:String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    /**
     * Takes the highest non-null pAmountDue across the keyword tags. For keyword values null, 0.4
     * and 0.7 it gives 0.7. With no keywords or only nulls, it falls back to the amount tag's
     * textSize score, which throws if textSize is null.
     */
    var totalKeywordProbability = { amountTag: ScanTag, totalKeywordTags:List<ScanTag> ->
        totalKeywordTags.mapNotNull { keyword ->
            amountTag.pAmountDue(keyword) }.maxOrNull() ?: amountTag.textSize!!.pAmountDue
    }

    override fun main() {
        val rule = Rule.tagExists(ScanAmount.any, 1.0f) * Rule.tagExistsInLines(descriptor = ScanKeyword.totals, lineSelector = { line->  structure.linesToLeftInclusive(line) }, probabilityFunction = totalKeywordProbability)

        //for each tab column root line, keep its last n-gram tagged with an amount

        var collectedNeighbors = structure.lineSpatialRelationships!!.rootNodes(SpatialRelationship.TabLeftOf).mapNotNull { row->
            var result = listOf<ScanNGram>()
            // If the filtering fails, result stays empty, so that row gives no candidate and the
            // step does not abort.
            try {
                result = row.words.flatMap { it.ngrams }.filter { it.tags.firstOrNull {it.payloadType == ScanPayloadType.amount} != null  }
            } catch(error:Exception) {
                print(error.stackTrace)
            }
            // A row with no amount-tagged n-gram gives null, and mapNotNull drops it.
            result.lastOrNull()}

        rule.execute(collectedNeighbors, this.scanPage.structure, Role.amountDue)

        completed()
    }

    companion object {
        /**
         * Returns null when the n-gram has no amount tag. It throws if that tag's payload is not a
         * ScanAmount.
         */
        fun extractAmountString(ngram: ScanNGram): String? {
            return ngram.tags.firstOrNull {it.payloadType == ScanPayloadType.amount}?.let { (it.payload as ScanAmount).value }
        }
    }

    fun name(): String {
        return "Selecting Total (sparse)"
    }
}
