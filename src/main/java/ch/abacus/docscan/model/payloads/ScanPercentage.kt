/*
 * Holds a percentage value from scanned text; matchedText defaults when none is given.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

class ScanPercentage(val value: String, val matchedText: String = "No Match") {
    val guid: String = UUID.randomUUID().toString()

    val payloadType = ScanPayloadType.percentage
}
