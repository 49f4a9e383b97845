/*
 * Builds the JSON for a scan tag by hand instead of using reflective serialization. The payload's
 * payloadType key is moved up to the tag level, and the roles map is written as a flat list.
 * Nested values go through the serialization context, so a null context leaves them as JSON null.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanTag

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import java.lang.reflect.Type

class ScanTagSwiftInterfaceAdapter : JsonSerializer<ScanTag> {
    override fun serialize(src: ScanTag, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
        val jsonObject = JsonObject()

        // JsonObject.add stores JSON null when the context is missing.
        jsonObject.add("frame", jsonSerializationContext?.serialize(src.frame))
        jsonObject.addProperty("guid", src.guid)
        jsonObject.addProperty("label", src.label)
        jsonObject.addProperty("nGramLength", src.nGramLength)
        // Without a serialization context the payload is an empty object.
        val payloadJsonObject = jsonSerializationContext?.serialize(src.payload)?.asJsonObject ?: JsonObject()
        // Stripping the key keeps payloadType only at tag level. For example,
        // {"payloadType":"date",...} inside the payload becomes {...}, and the tag gets
        // "payloadType":"date".
        payloadJsonObject.remove("payloadType")
        jsonObject.add("payload", payloadJsonObject)
        jsonObject.addProperty("payloadType", src.payloadType.rawValue)
        jsonObject.addProperty("pixelsPerCharacter", src.pixelsPerCharacter)
        jsonObject.addProperty("probability", src.probability)
        jsonObject.add("textSize", jsonSerializationContext?.serialize(src.textSize))
        // Roles are written as a flat list of alternating keys and values
        val rolesList = mutableListOf<Any?>()
        // For example, roles {a=1, b=2} become ["a",1,"b",2], in the map's key iteration order.
        src.roles.keys.forEach {
            rolesList.add(it)
            rolesList.add(src.roles[it])
        }
        jsonObject.add("roles", jsonSerializationContext?.serialize(rolesList))

        return jsonObject
    }
}
