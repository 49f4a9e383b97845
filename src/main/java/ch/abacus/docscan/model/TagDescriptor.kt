/*
 * Describes an expected tag as a payload plus an optional line range and checks scanned tags
 * against it. on() copies the descriptor with a range and leaves the receiver unchanged; matches()
 * first rejects tags of another payload type, then hands the comparison to the payload class's own
 * matches.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTag

class TagDescriptor(private val payload: ScanTagPayload) {
    /**
     * Null until set through on(); matches() does not read it.
     */
    var lineRange: ClosedRange<Int>? = null

    fun on(lineRange: ClosedRange<Int>): TagDescriptor {
        val descriptor = TagDescriptor(this.payload)
        descriptor.lineRange = lineRange
        return descriptor
    }

    val type: ScanPayloadType
        get() = this.payload.payloadType

    fun matches(tag: ScanTag): Boolean {
        // Compares type references with !==, not equals, before any cast.
        if (this.type !== tag.payloadType) {
            return false
        }

        // Casts the tag's payload to the descriptor payload's class and calls
        // tagPayload.matches(descriptorPayload), so the tag side is the receiver.
        return when (payload) {
            is ScanKeyword -> tag.payload.let { (it as ScanKeyword).matches(payload) }
            is ScanAmount -> tag.payload.let { (it as ScanAmount).matches(payload) }
            is ScanDate -> tag.payload.let { (it as ScanDate).matches(payload) }
            is ScanTime -> tag.payload.let { (it as ScanTime).matches(payload) }
            is ScanResultPhoneNumber -> tag.payload.let { (it as ScanResultPhoneNumber).matches(payload) }
            is ScanCardNumber -> tag.payload.let { (it as ScanCardNumber).matches(payload) }
            is Plz -> tag.payload.let { (it as Plz).matches(payload) }
            is ScanStreetAddress -> tag.payload.let { (it as ScanStreetAddress).matches(payload) }
            is ScanResultVatCode -> tag.payload.let { (it as ScanResultVatCode).matches(payload) }
            is ScanContact -> tag.payload.let { (it as ScanContact).matches(payload) }
            else -> {
                // Payload classes outside the list above end here: the tag is printed and an
                // exception thrown.
                print("problem with payload ${tag.payload} ${tag.payloadType.rawValue}")
                throw Exception("send help")
            }
        }
    }

    fun ruleDescription(): String =
        "description"
}
