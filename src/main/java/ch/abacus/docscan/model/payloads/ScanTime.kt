/*
 * Holds a time of day read from a scan; fields default to zero and empty text, and each instance
 * gets a fresh random guid unless given one.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

import java.util.UUID

data class ScanTime(
    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.time,
    override val matchedText: String = "",
    /// Hour
    val hour: Int = 0,
    /// Minute
    val minute: Int = 0,
    /// Second
    val second: Int = 0,
) : ScanTagPayload {
    companion object {}
}
