package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.asAmountString
import ch.abacus.docscan.model.locale
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import org.koin.core.component.KoinComponent

class StepTagTotals(scanPage: ScanPage, context: Context, sessionGuid: String): BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    /**
     * Scores an amount tag against the keyword tags found for it: the highest size probability any
     * keyword gives for the amount's text size wins.
     */
    var totalKeywordProbability : (ScanTag, List<ScanTag>) -> Float = { totalAmountTag, keywordTags ->
        val indicators = keywordTags.mapNotNull {
            // Keywords without a size probability table, or an amount without a text size, give
            // null and drop out.
            totalAmountTag.pAmountDue(it)
        }

        // Falls back to the text size probability when no keyword gives one
        indicators.maxOrNull() ?: (totalAmountTag.textSize!!.pAmountDue)
    }

    // Checks that the currency in the line fits the country
    private fun isCorrectCurrencyForCountry (lineText: String, country: String?): Boolean{
        // Without a country no currency is rejected.
        if(country == null) return true
        when (country) {
            "CH" -> {
                // For CH a line naming EURO is rejected; every other country rejects a line naming
                // CHF, and any line naming neither passes.
                if("EURO" in lineText) return false
            }
            else -> {
                if("CHF" in lineText) return false
            }
        }
        return true
    }

    companion object{
        // Value of the first amount tag of the n-gram
        fun extractAmountString(ngram: ScanNGram) : String? {
            // The cast is unchecked: a tag typed as amount must carry a ScanAmount payload.
            return ngram.tags.find {it.payloadType==ScanPayloadType.amount}?.let { (it.payload as ScanAmount).value }
        }
    }

    override fun main() {
        // Keyword on the amount's own line (offset 0).
        val locationOfTotalKeyword =
            0..0

        // Keyword on the line just above the amount (offset -1).
        val siblingsForNonTotalKeyword = -1..-1


        // =======================================
        // Build the rule tree
        // =======================================

        // -  Must be related to a tag keyword which
        //    corresponds to the word Total
        val isRelatedToTotal = Rule.tagExistsInLines(ScanKeyword.totals, locationOfTotalKeyword, totalKeywordProbability) //total
        // A total keyword one line up scores at most 0.8 of the keyword score.
        val totalPreviousLineRule = Rule.tagExistsInLines(ScanKeyword.totals, siblingsForNonTotalKeyword, totalKeywordProbability) * Rule.ngramEvaluate ("") {
            Pair(0.8f, "")
        }

        // The amount must carry a currency fitting the page's country
        val rule = Rule.tagExists(ScanAmount.any, 1.0f) * Rule.ngramEvaluate("currency") { ngram: ScanNGram ->
            val text = structure
                .lines(ngram.lineId, 0..0).firstOrNull()!!
                .words
                .joinToString (" ") { it.text }
            // The !! above throws if the n-gram's own line is not found in the structure.
            if (isCorrectCurrencyForCountry(text, scanPage.metadata.locale()?.country)) {
                Pair(1.0f, "correct")
            } else Pair(0.1f, "incorrect")
        } * (isRelatedToTotal + totalPreviousLineRule)

        // The last n-gram with an amount tag of each line is a candidate
        val totals =
                this.structure
                    .lines
                    .mapNotNull { line ->
                        line.words
                            .flatMap { it.ngrams }
                            .filter {  it.tags.any { tag -> tag.payloadType == ScanPayloadType.amount }  }
                            .lastOrNull()
                    }

        val ts = totals.map { it.asAmountString(structure) }

        // Candidates are scored with the rule tree and tagged with the amountDue role; each line
        // contributes at most one candidate.
        rule.execute(totals, scanPage.structure, Role.amountDue)

        completed()
    }

    fun name(): String {
        return "Selecting Total (ngram)"
    }
}
