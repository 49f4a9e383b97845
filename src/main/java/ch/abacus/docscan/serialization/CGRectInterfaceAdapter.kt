/*
 * Gson adapter that writes a CGRect as nested arrays [[x, y], [width, height]] and reads that form
 * back. For example, origin (10, 20) with size (100, 50) becomes [[10, 20], [100, 50]].
 * ScanPageGson registers it for CGRect, so tag frames use this form.
 */
package ch.abacus.docscan.serialization

import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class CGRectInterfaceAdapter : JsonDeserializer<CGRect>, JsonSerializer<CGRect> {
    override fun deserialize(jElement: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): CGRect {
        val jsonArray = jElement.asJsonArray

        // Both entries must be arrays, otherwise the cast throws ClassCastException.
        val origin = jsonArray[0] as JsonArray
        val size = jsonArray[1] as JsonArray


        return CGRect(CGPoint(origin[0].asInt, origin[1].asInt), CGSize(size[0].asInt, size[1].asInt))
    }
    override fun serialize(src: CGRect, type: Type?, jsonSerializationContext: JsonSerializationContext?): JsonElement {
        return JsonArray().also {
            // The origin comes first and the size second, which is the order deserialize expects.
            it.add(JsonArray().also { origin ->
                origin.add(src.origin.x)
                origin.add(src.origin.y)
            })
            it.add(JsonArray().also { size ->
                size.add(src.size.width)
                size.add(src.size.height)
            })
        }
    }
}
