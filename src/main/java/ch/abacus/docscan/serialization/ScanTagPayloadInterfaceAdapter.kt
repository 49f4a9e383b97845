/*
 * Deserializes the JSON of a scan tag payload into a concrete payload class chosen by its
 * payloadType string and hands the actual field mapping to the Gson context. The type string comes
 * from the payloadType key, or falls back to the amount type when only a value key is present.
 * That string is looked up as a ScanPayloadType, and a null lookup makes the whole payload null.
 * Serialization simply delegates to the context.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanContact
import ch.abacus.docscan.model.payloads.ScanCountry
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanPercentage
import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTaxAmount
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.documentscanner.model.structure.ScanEsrCode

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ScanTagPayloadInterfaceAdapter : JsonDeserializer<ScanTagPayload?>, JsonSerializer<ScanTagPayload> {
    @Throws(JsonParseException::class)
    override fun deserialize(jsonElement: JsonElement, type: Type, context: JsonDeserializationContext): ScanTagPayload? {
        val jsonObject = jsonElement.asJsonObject

        // Payloads without a type but with a value are treated as amounts
        var payloadTypeString: String
        // The payloadType key wins whenever it exists, even if a value key is also present. With
        // neither key, deserialization stops with an Exception.
        if (jsonObject.has("payloadType"))
            payloadTypeString = jsonObject["payloadType"].asString
        else if (jsonObject.has("value"))
            payloadTypeString = ScanPayloadType.amount.rawValue
        else
            throw Exception()

        // If this lookup yields null, the adapter returns null instead of throwing, so callers can
        // receive a null payload.
        val payloadType = ScanPayloadType(payloadTypeString)
        // This when has no else branch, so it compiles only while it covers every ScanPayloadType
        // value, and each new payload type needs a mapping here.
        val className: Class<*>? = when (payloadType) {
            null -> return null
            ScanPayloadType.date -> ScanDate::class.java
            ScanPayloadType.time -> ScanTime::class.java
            ScanPayloadType.areaAddress -> Plz::class.java
            ScanPayloadType.keyword -> ScanKeyword::class.java
            ScanPayloadType.amount -> ScanAmount::class.java
            ScanPayloadType.phoneNumber -> ScanResultPhoneNumber::class.java
            ScanPayloadType.creditCardNumber -> ScanCardNumber::class.java
            ScanPayloadType.streetAddress -> ScanStreetAddress::class.java
            ScanPayloadType.vatCode -> ScanResultVatCode::class.java
            ScanPayloadType.country -> ScanCountry::class.java
            ScanPayloadType.contact -> ScanContact::class.java
            ScanPayloadType.percentage -> ScanPercentage::class.java
            ScanPayloadType.taxAmount -> ScanTaxAmount::class.java
            ScanPayloadType.esr -> ScanEsrCode::class.java
        }

        // The same JSON object, payloadType key included, is handed to Gson as the chosen concrete
        // class, so field mapping follows that class.
        return context.deserialize(jsonObject, className)
    }

    /**
     * Gson serializes src by its runtime class here. Without a context the result is an empty
     * object.
     */
    override fun serialize(src: ScanTagPayload, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
        return jsonSerializationContext?.serialize(src) ?: JsonObject()
    }
}
