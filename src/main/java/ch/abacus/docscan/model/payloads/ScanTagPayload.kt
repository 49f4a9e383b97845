/*
 * Declares the id, type and matched text shared by scan tag payloads.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

interface ScanTagPayload {

    val payloadType: ScanPayloadType
    val matchedText: String
    val guid: String
}
