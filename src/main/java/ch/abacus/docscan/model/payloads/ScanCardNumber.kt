package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/**
 * Payload representing a credit card number.
 * @param cardNumber The detected credit card number.
 */
class ScanCardNumber (

    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.creditCardNumber,
    override val matchedText: String = "",
    val cardNumber: String) : ScanTagPayload{
    /**
     * Empty companion object exists so extension functions can be attached to ScanCardNumber's
     * companion.
     */
    companion object {}
}
