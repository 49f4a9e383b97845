/*
 * Groups a line's words by id, keeping only the line's guid, plus a random id, pixel width per
 * character, empty tags and no text size yet.
 */
package ch.abacus.docscan.model.structure

import java.util.UUID

class ScanNGram(wordIds: List<String>, line: ScanLine, val pixelsPerCharacter: Float) {
    var textSize: ScanTextSize?
    val guid: String = UUID.randomUUID().toString()
    var wordIds: List<String> = wordIds.toMutableList()
    var tags: MutableList<ScanTag> = ArrayList()
    val lineId: String

    init {
        textSize = null
        lineId = line.guid
    }
}
