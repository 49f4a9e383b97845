/*
 * Gson adapter that writes a CGPoint as a two-element array [x, y] and reads it back as ints. For
 * example, CGPoint(3, 7) becomes [3, 7].
 */
package ch.abacus.docscan.serialization

import ch.abacus.documentscanner.model.structure.CGPoint
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class CGPointInterfaceAdapter : JsonDeserializer<CGPoint>, JsonSerializer<CGPoint> {
    override fun deserialize(jElement: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): CGPoint {
        val jsonArray = jElement.asJsonArray

        // Extra elements are ignored. An array with fewer than two elements throws
        // IndexOutOfBoundsException.
        return CGPoint(jsonArray[0].asInt, jsonArray[1].asInt)
    }
    override fun serialize(src: CGPoint, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
        return JsonArray().also {
            it.add(src.x)
            it.add(src.y)
        }
    }
}
