/*
 * Reads n-grams back against the scan structure. An n-gram holds only word ids and a line id, so
 * its text and geometry come from looking those ids up among the line's words. asPossibleStrings
 * expands the word texts into every spacing variant, asAmountString normalises the first variant,
 * and frame unions the word frames.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.documentscanner.model.structure.CGRect

fun ScanNGram.asPossibleStrings(structure: ScanStructure): List<String> {
    val line = structure.lines.first { it.guid == lineId }
    val words = structure.words(line)

    // Every word boundary may be joined with or without a space
    var possibleStrings = mutableListOf<String>()
    // For n words this yields 2^(n-1) strings; "1" and "000,50" give "1 000,50" and then
    // "1000,50".
    for (index in wordIds.indices) {
        val wordId = wordIds[index]
        val wordText = words.first { it.guid == wordId }.text
        if (index == 0) {
            possibleStrings.add(wordText)
            continue
        }

        val newPossibleStrings = mutableListOf<String>()

        for (possibleString in possibleStrings) {
            newPossibleStrings.add(listOf(possibleString, wordText).joinToString(separator = " "))
            newPossibleStrings.add(listOf(possibleString, wordText).joinToString(separator = ""))
        }

        possibleStrings = newPossibleStrings
    }
    return possibleStrings
}

fun ScanNGram.asAmountString(structure: ScanStructure): String {
    // The first variant joins every word with a space, and the space is then stripped: "1 000,50"
    // becomes "1000.50".
    val text = asPossibleStrings(structure).firstOrNull()!!
    return text.replace(" ", "").replace(",", ".")
}

fun ScanNGram.addTag(tag: ScanTag) {
    tags.add(tag)
}

fun ScanNGram.frame(scanPage: ScanPage): CGRect {
    // An n-gram whose line is not on this page gets the zero rect as its frame.
    val line = scanPage.structure.lines.firstOrNull { it.guid == lineId } ?: return CGRect.zero
    val words = wordIds.map { id -> line.words.firstOrNull { it.guid == id }!! }

    return words.map { it.frame }.reduce { acc, rect -> acc.union(rect) }
}
