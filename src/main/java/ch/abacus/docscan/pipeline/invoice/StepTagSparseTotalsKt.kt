/*
 * Walks left from a line along TabLeftOf, following only the first child at each step, for at most
 * five steps. It returns one to six lines, and it stops early when a line has no child.
 */
@file:JvmName("StepTagSparseTotalsKt")

package ch.abacus.docscan.pipeline.invoice

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.SpatialRelationship

fun ScanStructure.linesToLeftInclusive(line: ScanLine): List<ScanLine> {
    val result = mutableListOf<ScanLine>()

    result.add(line)
    var prior: ScanLine? = line
    for (i in 1..5) {
        val children = lineSpatialRelationships!!.children(prior!!,listOf(SpatialRelationship.TabLeftOf))
        prior = children.firstOrNull()
        if (prior == null) {
            break
        }
        result.add(prior)
    }
    return result
}
