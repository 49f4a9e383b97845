/*
 * Mutable postal-area payload tagged areaAddress, carrying code, name, city and coordinates.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import java.util.UUID

/**
 * Data-class equality includes guid, so instances with default random guids are unequal even when
 * other fields match.
 */
data class Plz(
    
    override var guid: String = UUID.randomUUID().toString(),
    override var matchedText: String = "",


    override val payloadType: ScanPayloadType = ScanPayloadType.areaAddress,
    var l1Code: String? = null,
    var postcode: String? = null,
    var name: String? = null,
    var city: String? = null,
    var lat: Double = 0.0,
    var lon: Double = 0.0
) : ScanTagPayload {
    companion object 
}
