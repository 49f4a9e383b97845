package ch.abacus.docscan.pipeline.invoice

import android.content.Context
import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.RelationshipDigraph
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTextBlock
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.util.cl
import ch.abacus.docscan.util.sparseLineRelation
import org.koin.core.component.KoinComponent
import kotlin.math.abs

/**
 * Groups lines into text blocks by chaining each line with the lines related to it as next or
 * previous.
 */
class StepExtractSparseStructure(scanPage: ScanPage, context: Context, sessionGuid: String ) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {

    override fun main() {
        super.main()

        val lines = structure.lines

        val next = listOf(
            SpatialRelationship.NextJustRight,
            SpatialRelationship.NextJustBoth,
            SpatialRelationship.NextJustLeft
        )

        val previous = listOf(
            SpatialRelationship.PrevJustRight,
            SpatialRelationship.PrevJustBoth,
            SpatialRelationship.PrevJustLeft
        )

        val digraph = RelationshipDigraph<ScanLine, SpatialRelationship>(lines)

        // Add edges between every line and every other line
        for (line1 in lines) {
            for (line2 in lines) {
                // Every ordered pair is added, including a line with itself, and whatever relation
                // sparseLineRelation returns is stored.
                digraph.addEdge(line1, line2, line1.frame.sparseLineRelation(line2.frame))
            }
        }

        // Enforce "next/previous just left/right/both" and don't allow TLO/TRO to influence this
        digraph.performTransitiveReduction(SpatialRelationship.TabRightOf)
        digraph.performTransitiveReduction(SpatialRelationship.TabLeftOf)

        // Enforce that every "next/previous" line has only a single child/parent respectively
        digraph.enforceLinearity(next) { node, nodeset -> nodeset.minBy { abs(node.frame.cl.y - it.frame.cl.y) }!! }
        digraph.enforceLinearity(previous) { node, nodeset -> nodeset.minBy { abs(node.frame.cl.y - it.frame.cl.y) }!! }

        // Stored before blocks are built, because the loops below and the contact step read it
        // from the page.
        scanPage.structure.lineSpatialRelationships = digraph

        // Add a TextBlock for each line joined with its next and previous lines
        val lineSet = mutableSetOf<ScanLine>()

        for (startingLine in structure.lines) {

            // A line already placed in a block is skipped, so each line belongs to at most one
            // block.
            if (lineSet.contains(startingLine)) {
                continue
            }
            lineSet.add(startingLine)

            var lines = listOf<String>().toMutableList()
            lines.add(startingLine.text())
            var frame = startingLine.frame

            var line = scanPage.structure.lineSpatialRelationships!!.children(startingLine, next).firstOrNull()
            // Each step takes the next child of the current line; the walk ends at a line that has
            // none or that is already in lineSet.
            while (line != null && !lineSet.contains(line)) { lines.add(line.text()); frame = frame union line.frame; lineSet.add(line); line = scanPage.structure.lineSpatialRelationships!!.children(line, next).firstOrNull() }

            line = scanPage.structure.lineSpatialRelationships!!.children(startingLine, previous).firstOrNull()
            // Previous lines are prepended so the text stays in top-to-bottom order.
            while (line != null && !lineSet.contains(line)) { lines.prepend(line.text()); frame = frame union line.frame; lineSet.add(line); line = scanPage.structure.lineSpatialRelationships!!.children(line, previous).firstOrNull() }

            // Single lines produce no block.
            if (lines.size > 1) {
                val block = ScanTextBlock()
                block.text = lines
                block.frame = frame

                scanPage.structure.blocks.add(block)
            }
        }

        this.completed()
    }
}
