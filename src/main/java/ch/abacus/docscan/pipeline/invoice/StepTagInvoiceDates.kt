/*
 * Tags the invoicing date on a page. The rule combines a date-tag check with a search for
 * issue-date keywords on the candidate's own line and on lines above or to its left. Candidates
 * come from the root lines of the TabLeftOf relation, at most one date n-gram per line. The rule
 * runs on them with Role.invoicingDate, and then the step signals completion.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context

import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.pipeline.Rule
import ch.abacus.docscan.pipeline.any
import ch.abacus.docscan.pipeline.issueDates

import org.koin.core.component.KoinComponent

class StepTagInvoiceDates(scanPage: ScanPage, context: Context, sessionGuid:String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    /**
     * Returns 1 when any issue-date keyword tag is found in the selected lines and 0 otherwise.
     * Its first argument is not used.
     */
    private var dateProbFunction = { amountTag: ScanTag, dateKeywordTags:List<ScanTag>-> if (dateKeywordTags.isNotEmpty()) {1.0f} else {0.0f} }

    override fun main() {
        // The line selector uses linesAboveAndToLeftInclusive, so the keyword search also covers
        // the candidate's own line.
        val rule = Rule.tagExists(ScanDate.any, 1.0f) * Rule.tagExistsInLines(descriptor = ScanKeyword.issueDates, lineSelector = { line->  structure.linesAboveAndToLeftInclusive(line)},
            probabilityFunction = dateProbFunction)

        //for each tab column root line, keep its date n-gram only if it is the only one on the line

        var collectedNeighbors = structure.lineSpatialRelationships!!.rootNodes(SpatialRelationship.TabLeftOf).mapNotNull { row->
            row.words.flatMap { it.ngrams }.filter { it.tags.firstOrNull {it.payloadType == ScanPayloadType.date} != null  }.let {
                // If a root line holds two date-tagged n-grams, the block gives null and
                // mapNotNull drops that line. A line with exactly one date-tagged n-gram gives
                // that n-gram.
                if (it.size == 1) {
                    it.lastOrNull()}
                else { null }}
        }

        // Runs only after all candidates are collected, because execute receives the finished
        // list.
        rule.execute(collectedNeighbors, this.scanPage.structure, Role.invoicingDate)

        completed()
    }



}
