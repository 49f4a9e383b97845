/*
 * Helpers over ScanStructure: collect the tags of one payload type from every word's n-grams,
 * build line text, pick a window of lines around a line id, and grow the structure's frame as
 * words are added.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.isEmpty
import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.ScanWord

/**
 * sortedByDescending is stable, so tags with equal probability keep their n-gram order.
 */
fun ScanStructure.tags(withType: ScanPayloadType): List<ScanTag> {
    return ngrams()
            .flatMap { it.tags }
            .filter { it.payloadType == withType }
            .sortedByDescending { it.probability }
}

fun ScanStructure.text(line: ScanLine): String {
    val words = this.words(line)
    return words.joinToString(" ") { it.text }
}

fun ScanStructure.words(scanLine: ScanLine): List<ScanWord> {
    return scanLine.words
}

fun ScanStructure.lines(lineId: String, range: ClosedRange<Int>): List<ScanLine> {

    // range is relative to the line with the given id, clamped to the available lines
    val lineIndex = lines.indexOfFirst { it.guid == lineId }
    var lowerBound = 0.coerceAtLeast(range.start + lineIndex)
    lowerBound = (lines.size - 1).coerceAtMost(lowerBound)
    var upperBound = 0.coerceAtLeast(lineIndex + range.endInclusive)
    upperBound = (lines.size - 1).coerceAtMost(upperBound)

    return lines.filterIndexed { index, _ ->
        index in lowerBound..upperBound
    }
}

fun ScanStructure.ngrams(): List<ScanNGram> {
    return this.words.flatMap { it.ngrams }
}

fun ScanStructure.add(word: ScanWord) {
    words.add(word)
    // The first word's frame replaces an empty frame, so the union does not start from the empty
    // one.
    if (frame.isEmpty) {
        frame = word.frame
    }
    frame = frame.union(word.frame)
}

fun ScanStructure.strings(nGram: ScanNGram): List<String> {
    return nGram.asPossibleStrings(this)
}
