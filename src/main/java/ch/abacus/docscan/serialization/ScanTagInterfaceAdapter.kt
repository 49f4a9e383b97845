/*
 * Serialize-only Gson adapter that writes a ScanTag as a JSON object with fixed property names.
 * Frame, payload, textSize and roles go through the context, so registered adapters such as the
 * CGRect one shape them. payloadType is written as its rawValue.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanTag
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Only serialization is registered, so Gson reads ScanTag back by reflection.
 */
class ScanTagInterfaceAdapter : JsonSerializer<ScanTag> {
    override fun serialize(src: ScanTag, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
        return JsonObject().also {
            it.addProperty("guid", src.guid)
            it.add("frame", jsonSerializationContext?.serialize(src.frame))
            it.addProperty("label", src.label)
            it.addProperty("nGramLength", src.nGramLength)
            // With a null context, payload falls back to an empty object. Frame, textSize and
            // roles are then stored as JSON null.
            it.add("payload", jsonSerializationContext?.serialize(src.payload) ?: JsonObject())
            it.addProperty("probability", src.probability)
            it.addProperty("pixelsPerCharacter", src.pixelsPerCharacter)
            it.add("textSize", jsonSerializationContext?.serialize(src.textSize))
            it.add("roles", jsonSerializationContext?.serialize(src.roles))
            it.addProperty("payloadType", src.payloadType.rawValue)
        }
    }
}
