/*
 * A recognized word whose guid, frame and text are fixed at construction, while confidence, tags,
 * angle offset and n-grams stay mutable.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGRect
import java.util.UUID

class ScanWord(
    val guid: String = UUID.randomUUID().toString(),
    val frame: CGRect = CGRect.zero,
    val text: String
) {

    var confidence: Double? = null
    var tags = mutableListOf<ScanTag>()

    var angle_offset : Float = 0.0f
    var ngrams: MutableList<ScanNGram> = mutableListOf()


}
