/*
 * Builds the JSON for one scanned page. The constructor copies the page's id, structure, metadata,
 * image perimeter and scan result, and flattens its tag results into candidates. json then
 * serializes the adapter with a Gson configured like the ScanPagesAdapter writer.
 * utcDateSerializer is shared with ScanPagesAdapter, so changing it changes both outputs.
 */
package ch.abacus.docscan.shallowdb

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.serialization.CGPointInterfaceAdapter
import ch.abacus.docscan.serialization.CGRectInterfaceAdapter
import ch.abacus.docscan.serialization.ScanPageExclusionStrategy
import ch.abacus.docscan.serialization.ScanTagSwiftInterfaceAdapter
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Writes a date in UTC with a literal Z suffix, for the JSON sent to the analysis server.
 */
internal val utcDateSerializer = JsonSerializer<Date> { src, _, _ ->
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    // A new formatter is created per call, so the SimpleDateFormat, which is not thread-safe, is
    // never shared. The UTC zone makes the text agree with its Z suffix: 14:05 local time in UTC+1
    // is written as 13:05:00Z.
    format.timeZone = TimeZone.getTimeZone("UTC")
    JsonPrimitive(format.format(src))
}

class ScanStructureAdapter (
    scanPage: ScanPage
) {
    /**
     * These defaults are overwritten in init, which runs after the property initializers.
     */
    var structure: ScanStructure = ScanStructure();
    var metadata: ScanPageMetaData = ScanPageMetaData()
    var id: String? = null
    var imagePerimeter: List<CGPoint>? = null
    var candidates: List<Any>? = null

    var scanResult: ScanResult? = null

    init {
        id = scanPage.id
        structure = scanPage.structure
        metadata = scanPage.metadata
        // Stays null when the page has no image.
        imagePerimeter = scanPage.image?.perimeter

        // Tag results flattened into alternating key and tag list entries
        val list = mutableListOf<Any>()
        // Entries follow the map's iteration order. For example, A mapped to [t1] and B mapped to
        // [t2] gives [A, [t1], B, [t2]]. An empty map yields an empty list, not null.
        for ((key, value) in scanPage.tagResults) {
            list.add(key)
            list.add(value)
        }
        candidates = list

        scanResult = scanPage.scanResult
    }

    fun json(): String {
        val gson = this.gson
        return gson.toJson(this, ScanStructureAdapter::class.java)
    }

    /**
     * Rebuilt on every json call, with the same configuration as ScanPagesAdapter.gson.
     */
    private val gson: Gson
        get() {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(ScanTag::class.java, ScanTagSwiftInterfaceAdapter())
            gsonBuilder.registerTypeAdapter(CGRect::class.java, CGRectInterfaceAdapter())
            gsonBuilder.registerTypeAdapter(CGPoint::class.java, CGPointInterfaceAdapter())
            gsonBuilder.setExclusionStrategies(ScanPageExclusionStrategy())
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
            gsonBuilder.registerTypeAdapter(Date::class.java, utcDateSerializer)
            gsonBuilder.setPrettyPrinting()
            return gsonBuilder.create()
        }
}
