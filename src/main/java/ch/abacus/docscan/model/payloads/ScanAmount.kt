package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/**
 * Payload representing an amount.
 * @param value The amount detected like "3.75"
 * @param currency The currency detected. Will be nullable.
 * TODO: Should this be an enum?
 */
class ScanAmount(

    override  val guid:         kotlin.String         = UUID.randomUUID().toString(),
    override  val matchedText:  kotlin.String         = "",
    override  val payloadType: ScanPayloadType = ScanPayloadType.amount,
    val value: kotlin.String,
    val currency: kotlin.String?

                ) : ScanTagPayload{
    /**
     * Empty companion object exists so extension functions can be declared on ScanAmount's
     * companion.
     */
    companion object {}

}
