package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/**
 * Payload representing a country name.
 * @param countryCode The matched country code (“CH”)
 * */

class ScanCountry(

    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.country,
    override val matchedText: String = "",
    val countryCode: String) : ScanTagPayload{
    /**
     * Empty companion object lets extension functions be declared on ScanCountry's companion.
     */
    companion object {}
}
