/*
 * Wraps a list of scan pages for JSON exchange. The constructor passes each page through
 * cleanedPage, json serializes the whole adapter with a Gson built for output, and fromJson reads
 * it back with a separately configured Gson. The pages list is replaced rather than mutated, so
 * updatePageAtIndex assigns a new list holding a cleaned copy. Each constructed instance gets a
 * random UUID as its id.
 */
package ch.abacus.docscan.shallowdb

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.serialization.CGPointInterfaceAdapter
import ch.abacus.docscan.serialization.CGRectInterfaceAdapter
import ch.abacus.docscan.serialization.ScanPageExclusionStrategy
import ch.abacus.docscan.serialization.ScanPageGson
import ch.abacus.docscan.serialization.ScanTagSwiftInterfaceAdapter
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date
import java.util.UUID

class ScanPagesAdapter (
    scanPages: List<ScanPage>
) {
    var id: String? = UUID.randomUUID().toString();
    var pages : List<ScanPage>;
    init {
        pages = scanPages.map { this.cleanedPage(page=it) }
    }

    /**
     * Builds a fresh ScanPage from only the fields listed here. Any other field, such as image,
     * keeps the new ScanPage's own value. scanVersion is always set to a fixed string, whatever
     * the input holds.
     */
    private fun cleanedPage(page: ScanPage): ScanPage {
        val cleanedPage = ScanPage()
        cleanedPage.documentType = page.documentType
        cleanedPage.id = page.id
        cleanedPage.invoiceQRCodes = page.invoiceQRCodes
        cleanedPage.metadata = page.metadata
        cleanedPage.pageNumber = page.pageNumber
        cleanedPage.processingComplete = page.processingComplete
        cleanedPage.scanResult = page.scanResult
        cleanedPage.scanVersion = "Dominique"
        cleanedPage.structure = page.structure
        cleanedPage.tagResults = page.tagResults
        cleanedPage.esrCode = page.esrCode
        return cleanedPage
    }

    fun json(): String {
        val gson = gson;
        return gson.toJson(this, ScanPagesAdapter::class.java)
    }

    /**
     * A new Gson is built on every access, so each json call configures its own. The registered
     * Date serializer writes dates in UTC with the same pattern passed to setDateFormat, and the
     * exclusion strategy decides which fields are left out.
     */
    val gson: Gson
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

    /**
     * An index at or past the end is ignored: with three pages, ix 3 changes nothing. A negative
     * ix reaches ArrayList.set and throws IndexOutOfBoundsException. Because a new list is
     * assigned, a list read from pages earlier keeps its old contents.
     */
    fun updatePageAtIndex(ix: Int, scanPage: ScanPage) {
        if (ix < pages.size) {
            pages = ArrayList(pages).apply { this[ix] = cleanedPage(scanPage) }
        }
    }

    companion object {
        /**
         * Returns null for a null input; parsing uses ScanPageGson.getGson(), not the builder used for
         * writing.
         */
        fun fromJson(json: String?): ScanPagesAdapter? {
            return if (json != null) {
                val gson = ScanPageGson.getGson()
                gson.fromJson(json, ScanPagesAdapter::class.java)
            } else {
                null
            }
        }
    }
}
