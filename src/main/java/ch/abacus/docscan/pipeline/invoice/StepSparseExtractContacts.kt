/*
 * Tags each n-gram that carries an areaAddress tag with a ScanContact. The contact is built from
 * the address payload and up to five preceding lines, found by walking the page's line
 * relationship digraph. It needs lineSpatialRelationships to have been set, as the structure step
 * does; otherwise the !! throws.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context
import ch.abacus.docscan.model.ScanContact
import ch.abacus.docscan.model.frame
import ch.abacus.docscan.model.lines
import ch.abacus.docscan.model.ngrams
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import org.koin.core.component.KoinComponent

class StepSparseExtractContacts(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    override fun main() {
        super.main()

        val digraph = scanPage.structure.lineSpatialRelationships!!

        // An n-gram is processed only when one of its tags has payload type areaAddress; n-grams
        // without tags are skipped first.
        for (ngram in structure.ngrams().filter { it.tags.size > 0 }.filter { it.tags.any { tag -> tag.payloadType == ScanPayloadType.areaAddress} }) {

            // Search for addresses and use line relations to extend out the contact backwards

            var linesToExtend = ArrayList<ScanLine>()
            // The walk follows previous-line edges. It allows all three justifications at first
            // and narrows them once a left or right justified step is taken.
            var nextAllowed = listOf(
                SpatialRelationship.PrevJustBoth,
                SpatialRelationship.PrevJustLeft,
                SpatialRelationship.PrevJustRight
            )

            // The walk starts from the first line that structure.lines returns for the n-gram's
            // lineId with range 0..0; the !! throws if there is none.
            var line = structure.lines(ngram.lineId, 0..0).firstOrNull()!!
            // At most five lines are collected, and the loop stops early when the current line has
            // no child under the allowed relations.
            for (i in 1..5) {

                val nextLine = digraph.children(line, nextAllowed).firstOrNull() ?: break
                val relation = digraph.edge(line, nextLine)

                // After a PrevJustLeft step, only left or both justified predecessors are followed
                // from then on; PrevJustRight narrows the walk the same way on the right.
                if (relation == SpatialRelationship.PrevJustLeft) {
                    nextAllowed = listOf(
                            SpatialRelationship.PrevJustBoth,
                            SpatialRelationship.PrevJustLeft
                    )
                }

                if (relation == SpatialRelationship.PrevJustRight) {
                    nextAllowed = listOf(
                            SpatialRelationship.PrevJustBoth,
                            SpatialRelationship.PrevJustRight
                    )
                }

                linesToExtend.add(nextLine)
                line = nextLine
            }

            // reverse the lines
            linesToExtend.reverse()

            val tag = ngram.tags.first { it.payloadType == ScanPayloadType.areaAddress }
            // The cast requires the areaAddress payload to be a Plz; any other type throws
            // ClassCastException.
            val contact = ScanContact(tag.payload as Plz, linesToExtend.toList())

            val newTag = ScanTag(1.0f, contact, null, ngram, ngram.frame(scanPage))
            ngram.tags.add(newTag)
        }

        this.completed()
    }
}
