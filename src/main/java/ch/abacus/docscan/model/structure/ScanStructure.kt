/*
 * Holds a page's text layout: words, lines and blocks, their frame, and an optional graph of
 * spatial relationships between lines.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanStructure {
    @Transient
    var page: Int
    var guid: String
    var words: MutableList<ScanWord>
    var lines: MutableList<ScanLine>
    var blocks: MutableList<ScanTextBlock>
    var frame: CGRect
    @Transient
    var averagePixelsPerCharacter: Float
    var lineSpatialRelationships: RelationshipDigraph<ScanLine, SpatialRelationship>?
    @Transient
    var characterRectangles: List<CGRect>

    constructor() {
        page = 0
        guid = UUID.randomUUID().toString()
        words = ArrayList()
        lines = ArrayList()
        blocks = ArrayList()
        // Stays null until a graph of lines is assigned.
        lineSpatialRelationships = null
        frame = CGRect.zero
        averagePixelsPerCharacter = 1f
        characterRectangles = ArrayList()
    }
}
