/*
 * Builds a new Gson on each call. It registers adapters for tag payloads, tags and rects, sets the
 * exclusion strategy and sets a fixed date pattern.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.documentscanner.model.structure.CGRect
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object ScanPageGson {
    fun getGson(): Gson {
        val gson = GsonBuilder()
        gson.registerTypeAdapter(ScanTagPayload::class.java, ScanTagPayloadInterfaceAdapter())
        gson.registerTypeAdapter(ScanTag::class.java, ScanTagInterfaceAdapter())
        gson.registerTypeAdapter(CGRect::class.java, CGRectInterfaceAdapter())
        gson.setExclusionStrategies(ScanPageExclusionStrategy())
        // The quoted 'Z' is a literal character, not a zone pattern, so no offset is derived from
        // the date.
        gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
        return gson.create()
    }
}
