package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/**
 * Data class, so equality and hashCode include the random guid: two Plz with the same fields but
 * default guids are never equal.
 */
data class Plz(
    
    override var guid: String = UUID.randomUUID().toString(),
    override var matchedText: String = "",


    override val payloadType: ScanPayloadType = ScanPayloadType.areaAddress,
    var L1Code: String? = null,
    var Postcode: String? = null,
    var Name: String? = null,
    var City: String? = null,
    var Lat: Double = 0.0,
    var Lon: Double = 0.0
) : ScanTagPayload {
    companion object 
}
