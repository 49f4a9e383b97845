/*
 * One text line with a random UUID id, a frame starting at CGRect.zero, and its words.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanLine (
    val guid: String = UUID.randomUUID().toString(),
    var frame: CGRect = CGRect.zero,
    var words: MutableList<ScanWord> = ArrayList()
) {
}
