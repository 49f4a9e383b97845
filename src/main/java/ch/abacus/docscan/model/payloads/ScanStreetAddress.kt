/*
 * Carries a street found in scanned text as a tagged payload; guid and street can be reassigned
 * after construction.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

class ScanStreetAddress(
    override var guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.streetAddress,
    override val matchedText: String = "",
    var street: String
) : ScanTagPayload {

    companion object {

    }
}
