/*
 * Carries a VAT code found in scanned text as a tagged payload, optionally with its country.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

class ScanResultVatCode(
    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.vatCode,
    override val matchedText: String = "",
    val code: String,
    val country: String? = null
) : ScanTagPayload {

    companion object {

    }

    /**
     * Compares only country and code, so two results with different guid or matchedText count as
     * equal.
     */
    override fun equals(other: Any?) = other is ScanResultVatCode
            && country == other.country
            && code == other.code
}
