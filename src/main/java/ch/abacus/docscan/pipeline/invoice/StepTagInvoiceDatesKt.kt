/*
 * Gives the lines where an issue-date keyword may sit. The given line comes first, then its
 * TabLeftOf children, then its children under the four Prev relations. Duplicates are not removed.
 */
@file:JvmName("StepTagInvoiceDatesKt")

package ch.abacus.docscan.pipeline.invoice

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.SpatialRelationship

fun ScanStructure.linesAboveAndToLeftInclusive(line: ScanLine): List<ScanLine> {
    val result = mutableListOf<ScanLine>()

    result.add(line)

    // The !! throws if lineSpatialRelationships has not been built yet.
    result.addAll(lineSpatialRelationships!!.children(line,listOf(SpatialRelationship.TabLeftOf)))
    result.addAll(lineSpatialRelationships!!.children(line,listOf(
        SpatialRelationship.PrevJustBoth,
        SpatialRelationship.PrevJustLeft,
        SpatialRelationship.PrevJustCenter,
        SpatialRelationship.PrevJustRight)))

    return result
}
