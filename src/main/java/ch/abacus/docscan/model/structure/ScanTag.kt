/*
 * Records one recognized payload on the page with its frame, probability, n-gram length, pixels
 * per character, optional text size and per-role scores. The primary constructor takes every field
 * directly. The secondary constructor derives the n-gram-related fields from a ScanNGram.
 * payloadType turns the payload's runtime class into a ScanPayloadType each time it is read.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import java.util.UUID

/**
 * Each instance gets a fresh random guid unless one is passed in. roles defaults to an empty
 * mutable map.
 */
class ScanTag(
    var guid: String = UUID.randomUUID().toString(),
    var label: String? = null,
    var nGramLength: Int = 0,
    var frame: CGRect,
    var payload: ScanTagPayload,
    var probability: Float,
    var pixelsPerCharacter: Float,
    var textSize: ScanTextSize? = null,
    var roles: MutableMap<Role, Float> = mutableMapOf()
) {
    /**
     * nGramLength is the size of nGram.wordIds, so a three-word n-gram gives 3; pixelsPerCharacter
     * and textSize come from the n-gram, while guid and roles fall back to their defaults.
     */
    constructor(
        probability: Float,
        payload: ScanTagPayload,
        label: String? = null,
        nGram: ScanNGram,
        frame: CGRect
    ) : this(
        label = label,
        nGramLength = nGram.wordIds.size,
        frame = frame,
        payload = payload,
        probability = probability,
        pixelsPerCharacter = nGram.pixelsPerCharacter,
        textSize = nGram.textSize
    )

    /**
     * This is computed on every access, so reassigning payload changes the result. A payload whose
     * type is not in this list throws an Exception instead of returning a default, so any new
     * payload type needs its own branch here.
     */
    val payloadType: ScanPayloadType
        get() = when (payload) {
            is ScanKeyword -> ScanPayloadType.keyword
            is ScanAmount -> ScanPayloadType.amount
            is ScanDate -> ScanPayloadType.date
            is ScanTime -> ScanPayloadType.time
            is ScanResultPhoneNumber -> ScanPayloadType.phoneNumber
            is ScanCardNumber -> ScanPayloadType.creditCardNumber
            is Plz -> ScanPayloadType.areaAddress
            is ScanStreetAddress -> ScanPayloadType.streetAddress
            is ScanResultVatCode -> ScanPayloadType.vatCode
            is ScanCountry -> ScanPayloadType.country
            is ScanContact -> ScanPayloadType.contact
            is ScanEsrCode -> ScanPayloadType.esr
            else -> throw Exception("Unrecognized ScanPayloadType")
        }

}
