// Replacement server (stubs/server): stand-in for the ShallowDb analysis server that the scanner's
// ShallowDbClient calls. Plain http on 127.0.0.1 (random port), every route needs the header x-api-key
// given at construction (else 401):
//  - POST /api/abaclik/v1/analyse-receipt: the JSON the scanner stored for a receipt (ScanStructureAdapter:
//    id, metadata, candidates, scanResult ...); answers the resolved document (SDResolvedDocument) built
//    from it: amount, date and time, currency of the amounts found, vendor name, address and VAT number.
//  - POST /api/abaclik/v1/analyse-invoice: the stored invoice (ScanPagesAdapter: id, pages); the same
//    from the first page with a scan result.
//  - POST /api/abaclik/v1/upload-bugreport: multipart with the part "file", a zip; 200 and its entry
//    names are kept in uploads, 400 when the part is missing or not a zip.
// Bodies that are not JSON objects get 400. The client is given the base URL by its caller, or by the
// setting docscan.shallowdb.url (system property).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream

class ShallowDbStub(private val apiKey: String) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** "METHOD path" of each request received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    /** The entry names of each bug report zip received. */
    val uploads: MutableList<List<String>> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange ->
            val request = StubRequest(exchange)
            requests.add("${request.method} ${request.path}")
            try {
                if (request.header("x-api-key") != apiKey) throw HttpError(401, "unauthorized", "invalid api key")
                if (request.method != "POST") throw HttpError(405, "method_not_allowed", "POST only")
                when (request.path) {
                    "$BASE_PATH/analyse-receipt" -> exchange.sendJson(200, resolve(request.json(), "receipt"))
                    "$BASE_PATH/analyse-invoice" -> {
                        val invoice = request.json()
                        val page = invoice.getAsJsonArray("pages")?.map { it.asJsonObject }
                            ?.firstOrNull { it.get("scanResult")?.isJsonObject == true } ?: JsonObject()
                        page.add("id", invoice.get("id"))
                        exchange.sendJson(200, resolve(page, "invoice"))
                    }
                    "$BASE_PATH/upload-bugreport" -> {
                        val file = request.multipart().firstOrNull { it.name == "file" }
                            ?: throw HttpError(400, "bad_request", "no part named file")
                        uploads.add(zipEntries(file.data))
                        exchange.sendEmpty(200)
                    }
                    else -> throw HttpError(404, "not_found", request.path)
                }
            } catch (e: HttpError) {
                exchange.sendJson(e.status, JsonObject().apply {
                    addProperty("error", e.error)
                    addProperty("message", e.message)
                })
            }
        }
        server.start()
    }

    // The resolved document of a page: what its scan result and tag candidates say.
    private fun resolve(page: JsonObject, type: String): JsonObject {
        val result = page.get("scanResult")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        return JsonObject().apply {
            add("id", page.get("id"))
            addProperty("type", type)
            addProperty("invoiceCurrency", currency(page.get("candidates")))
            addProperty("invoiceDate", date(result))
            addProperty("amountInvoiced", result.string("amount"))
            addProperty("amountPaid", result.string("amount"))
            add("vendor", JsonObject().apply {
                addProperty("name", result.string("name"))
                add("address", JsonObject().apply {
                    addProperty("address", result.string("streetAddress"))
                    addProperty("zip", result.string("postCode"))
                    addProperty("city", result.string("areaAddress"))
                    addProperty("country", result.string("country"))
                })
                add("vatInfo", JsonObject().apply { addProperty("vatNumber", result.string("vatCode")) })
            })
        }
    }

    // candidates are [key, tags, key, tags ...]; the currency of the first amount tag that has one
    private fun currency(candidates: JsonElement?): String? {
        val list = (candidates as? JsonArray) ?: return null
        return list.filter { it.isJsonArray }.flatMap { it.asJsonArray }
            .mapNotNull { it.takeIf { tag -> tag.isJsonObject }?.asJsonObject }
            .filter { it.string("payloadType") == "amount" }
            .mapNotNull { it.getAsJsonObject("payload")?.string("currency") }
            .firstOrNull()
    }

    // ScanResult.Date and Time as ISO 8601, which the client's Gson reads into a Date
    private fun date(result: JsonObject): String? {
        val date = result.getAsJsonObject("date") ?: return null
        val time = result.getAsJsonObject("time")
        return "%04d-%02d-%02dT%02d:%02d:00Z".format(
            date.get("year").asInt, date.get("month").asInt, date.get("day").asInt,
            time?.get("hours")?.asInt ?: 0, time?.get("minutes")?.asInt ?: 0
        )
    }

    private fun zipEntries(data: ByteArray): List<String> {
        val names = ArrayList<String>()
        ZipInputStream(ByteArrayInputStream(data)).use { zip ->
            while (true) names.add(zip.nextEntry?.name ?: break)
        }
        if (names.isEmpty()) throw HttpError(400, "bad_request", "file is not a zip")
        return names
    }

    private fun JsonObject.string(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    fun stop() = server.stop(0)

    companion object {
        const val BASE_PATH = "/api/abaclik/v1"
    }
}
