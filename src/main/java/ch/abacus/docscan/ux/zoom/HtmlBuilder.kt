package ch.abacus.docscan.ux.zoom

import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanWord

/**
 * Groups consecutive words so a word whose first tag spans n words pulls the next n-1 words into
 * its group; untagged words stand alone. Example: lengths 2,?,1 give [[w1,w2],[w3]].
 */
fun ScanLine.taggedWords(): List<List<ScanWord>> {
    val ret = mutableListOf<List<ScanWord>>()
    var words = mutableListOf<ScanWord>()
    var nGramLength = 0
    for (word in this.words) {
        if (nGramLength == 0) {
            if (words.size > 0) {
                ret.add(words.toList())
                words.clear()
            }
            nGramLength = word.tags.firstOrNull()?.nGramLength ?: 1
        }
        words.add(word)
        nGramLength--
    }
    if (words.size > 0) {
        ret.add(words.toList())
    }
    return ret
}
