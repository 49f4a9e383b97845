package ch.abacus.docscan.ux.zoom

import android.text.TextUtils
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanWord

/**
 * Writes the recognised text of a page as HTML for the zoom screen's OCR view: one paragraph per
 * line, and each group of tagged words (see taggedWords) in a span whose classes are the tag's
 * payload type and roles, so the found amounts, dates and keywords stand out.
 */
class HtmlBuilder {
    /**
     * Null when the page has no recognised lines.
     */
    fun scanPage(p: ScanPage): String? {
        val lines = p.structure.lines
        if (lines.isEmpty()) {
            return null
        }
        val html = StringBuilder()
        html.append("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n")
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n")
        html.append("<style>.tag{background:#FFE082}.amountDue{background:#A5D6A7;font-weight:bold}</style>\n")
        html.append("</head>\n<body>\n")
        for (line in lines) {
            html.append("<p>")
            for (group in line.taggedWords()) {
                val text = group.joinToString(" ") { TextUtils.htmlEncode(it.text) }
                val tag = group.first().tags.firstOrNull()
                if (tag == null) {
                    html.append(text)
                } else {
                    val classes = listOf("tag", tag.payloadType.rawValue) + tag.roles.keys.map { it.rawValue }
                    html.append("<span class=\"${classes.joinToString(" ")}\" title=\"${classes.drop(1).joinToString(" ")}\">$text</span>")
                }
                html.append(" ")
            }
            html.append("</p>\n")
        }
        html.append("</body>\n</html>\n")
        return html.toString()
    }
}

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
