/*
 * Extends ScanLine with word collection and n-gram generation. Adding a word appends it and widens
 * the line frame to the union of all word frames so far. generateNGrams walks the ordered word
 * list, builds every contiguous run of up to maxNGramSize words and stores each run on its first
 * word.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.homography.isEmpty
import ch.abacus.docscan.homography.isNil
import ch.abacus.docscan.homography.union
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanWord

fun ScanLine.add(word: ScanWord) {
    words.add(word)
    // An empty or nil frame is replaced rather than unioned, so the first word's frame becomes the
    // line frame.
    if (frame.isEmpty || frame.isNil) {
        frame = word.frame
    } else {
        frame = frame.union(word.frame)
    }
}

fun ScanLine.generateNGrams(structure: ScanStructure, maxNGramSize: Int) {
    for (ngramStartIndex in words.indices) {
        for (ngramLength in 1..maxNGramSize) {
            // Stops lengthening once the run would pass the end; with 3 words and maxNGramSize 2,
            // start index 2 yields only a 1-word n-gram.
            if (ngramStartIndex + ngramLength > words.size) break

            val wordsForNGram = words.subList(ngramStartIndex, ngramStartIndex + ngramLength)
            val wordIdsForNGram = wordsForNGram.map { it.guid }
            val totalArea = wordsForNGram.map { it.frame.size.width * it.frame.size.height }.sum()
            val totalCharacters = wordsForNGram.sumOf { it.text.length }
            // Area per character over the whole run: frames 10x20 and 10x10 with texts "ab" and
            // "c" give 300 / 3 = 100.
            val averageCharacterArea = totalArea / totalCharacters

            val nGram = ScanNGram(wordIdsForNGram, this, averageCharacterArea)

            // Each n-gram is attached to the word it starts with
            val firstWord = wordsForNGram.first()
            firstWord.ngrams.add(nGram)
        }
    }
}
