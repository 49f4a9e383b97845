/*
 * Groups the page's words into lines by rating every ordered pair of words spatially and recording
 * the result as a weighted edge in a Digraph. The graph then goes through four passes, and each
 * connected component becomes one ScanLine on the page structure. The lines are finally ordered by
 * frame origin y.
 */
package ch.abacus.docscan.pipeline.invoice

import android.content.Context
import ch.abacus.docscan.model.add
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.docscan.pipeline.BasePipelineStep
import ch.abacus.docscan.util.adjacency
import ch.abacus.docscan.util.br
import ch.abacus.docscan.util.sparseWordRelation
import ch.abacus.docscan.util.Digraph
import ch.abacus.documentscanner.model.structure.CGRect
import org.koin.core.component.KoinComponent

class StepExtractSparseLines(scanPage: ScanPage, context: Context, sessionGuid: String) : BasePipelineStep(scanPage, context, sessionGuid), KoinComponent {
    override fun main() {
        super.main()

        // The word list on the page structure is sorted in place by bottom-right y, which sets the
        // order in which the words enter the Digraph and are visited below.
        scanPage.structure.words.sortBy { it.frame.br.y }

        val digraph = Digraph(scanPage.structure.words)

        // Both loops run over every word, so each ordered pair is checked, including a word paired
        // with itself; n words give n*n checks.
        for (word1 in scanPage.structure.words) {
            for (word2 in scanPage.structure.words) {

                val relationship = word1.frame.sparseWordRelation(word2.frame)

                when (relationship) {
                    SpatialRelationship.Above,
                    SpatialRelationship.Below -> {

                        // Vertical pairs get the fixed weight -1.0, which sets them apart from
                        // horizontal edges, whose weight is always above 0.60.
                        digraph.addEdge(word1, word2, -1.0)

                    }
                    SpatialRelationship.LeftOf,
                    SpatialRelationship.RightOf -> {

                        val adjacency = word1.frame.adjacency(word2.frame)

                        // Horizontal neighbours are linked only when adjacency exceeds 0.60; for
                        // example 0.75 adds an edge weighted 0.75, while exactly 0.60 adds none.
                        if (adjacency > 0.60) {
                            digraph.addEdge(word1, word2, adjacency.toDouble())
                        }
                    }
                    else -> { }
                }
            }
        }

        // The four passes run in this fixed order, and each one works on the graph the previous
        // one left.
        digraph.resolveConflicts()
        digraph.transitiveClosure()
        digraph.transitiveReduction()
        digraph.convertToPaths()

        for (path in digraph.connectedComponents()) {

            val line = ScanLine()
            line.frame = CGRect.nil

            for (word in path) {
                line.add(word)
            }

            scanPage.structure.lines.add(line)
        }

        // Lines are appended in component order, so this sort gives their final order on the page.
        scanPage.structure.lines.sortBy { it.frame.origin.y }

        this.completed()
    }

    fun min (a: Float, b: Float ) = if (a < b) a else b
    fun max (a: Float, b: Float ) = if (a > b) a else b
}
