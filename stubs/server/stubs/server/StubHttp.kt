// Replacement servers (stubs/server), shared part: reads requests (query, form, multipart) and writes
// JSON, text and byte responses for the sign-in stand-in and the DeepBox API replacement, both on the
// JDK's com.sun.net.httpserver.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext

/** An HTTPS server on 127.0.0.1 (a free port), started, that hands every request to [handle] on daemon threads named [threadName]. */
fun startHttpsServer(sslContext: SSLContext, threadName: String, handle: (StubRequest) -> Unit): HttpsServer =
    HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        httpsConfigurator = HttpsConfigurator(sslContext)
        executor = Executors.newCachedThreadPool { r -> Thread(r, threadName).apply { isDaemon = true } }
        createContext("/") { exchange -> handle(StubRequest(exchange)) }
        start()
    }

/** Stops a server of [startHttpsServer] and the threads it handled requests on. */
fun HttpsServer.shutdown() {
    stop(0)
    (executor as ExecutorService).shutdown()
}

/** A failure a handler answers with [status] and a JSON body. */
class HttpError(val status: Int, val error: String, message: String) : Exception(message)

class StubRequest(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, List<String>> = parseForm(exchange.requestURI.rawQuery)
    val body: ByteArray by lazy { exchange.requestBody.readBytes() }

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    fun param(name: String): String? = query[name]?.firstOrNull()

    fun bearerToken(): String? =
        header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()

    /** application/x-www-form-urlencoded body. */
    fun form(): Map<String, List<String>> {
        if (header("Content-Type")?.startsWith("application/x-www-form-urlencoded") != true) {
            throw HttpError(400, "invalid_request", "expected an application/x-www-form-urlencoded body")
        }
        return parseForm(String(body, UTF_8))
    }

    fun text(): String = String(body, UTF_8)

    /** A JSON object body; anything else is a bad request. */
    fun json(): JsonObject = try {
        JsonParser.parseString(text()).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: JsonParseException) {
        null
    } ?: throw HttpError(400, "bad_request", "expected a JSON object body")

    /** multipart/form-data body, its parts in order. */
    fun multipart(): List<Part> {
        val contentType = header("Content-Type") ?: ""
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(contentType)?.groupValues?.get(1)
        if (!contentType.startsWith("multipart/form-data") || boundary == null) {
            throw HttpError(415, "unsupported_media_type", "expected a multipart/form-data body")
        }
        val delimiter = "--$boundary".toByteArray(UTF_8)
        val nextDelimiter = "\r\n--$boundary".toByteArray(UTF_8)
        val parts = ArrayList<Part>()
        var pos = indexOf(body, delimiter, 0)
        if (pos < 0) throw HttpError(400, "bad_request", "multipart body without its boundary")
        pos += delimiter.size
        while (pos + 2 <= body.size && !(body[pos] == '-'.code.toByte() && body[pos + 1] == '-'.code.toByte())) {
            // The two bytes after each delimiter are skipped as CRLF without being checked, so the
            // whitespace MIME allows between a boundary and its CRLF is not skipped here.
            pos += 2 // CRLF after the delimiter
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(UTF_8), pos)
            if (headerEnd < 0) throw HttpError(400, "bad_request", "multipart part without headers")
            val headers = String(body, pos, headerEnd - pos, UTF_8).split("\r\n").associate {
                it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim()
            }
            val dataStart = headerEnd + 4
            val dataEnd = indexOf(body, nextDelimiter, dataStart)
            if (dataEnd < 0) throw HttpError(400, "bad_request", "multipart part without its end")
            val disposition = headers["content-disposition"] ?: ""
            parts.add(
                Part(
                    dispositionValue(disposition, "name") ?: "",
                    dispositionValue(disposition, "filename"),
                    headers["content-type"],
                    body.copyOfRange(dataStart, dataEnd)
                )
            )
            pos = dataEnd + nextDelimiter.size
        }
        return parts
    }

    class Part(val name: String, val filename: String?, val contentType: String?, val data: ByteArray) {
        val text: String get() = String(data, UTF_8)
    }

    /**
     * Only quoted parameter values match, so an unquoted value such as name=file, which a
     * Content-Disposition header may also carry, gives null here and the part gets the name "".
     */
    private fun dispositionValue(disposition: String, key: String): String? =
        Regex("(?:^|;)\\s*$key=\"((?:[^\"\\\\]|\\\\.)*)\"").find(disposition)?.groupValues?.get(1)
            // OkHttp escapes these three in form-data names
            ?.replace("%22", "\"")?.replace("%0A", "\n")?.replace("%0D", "\r")

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}

/**
 * A missing or empty query gives an empty map; a pair without '=' maps its key to "", and repeated
 * keys keep each value in order, e.g. "a=1&a=2&b" gives a=[1, 2], b=[""].
 */
fun parseForm(raw: String?): Map<String, List<String>> {
    if (raw.isNullOrEmpty()) return emptyMap()
    val result = LinkedHashMap<String, MutableList<String>>()
    for (pair in raw.split('&')) {
        if (pair.isEmpty()) continue
        val key = URLDecoder.decode(pair.substringBefore('='), UTF_8)
        val value = if ('=' in pair) URLDecoder.decode(pair.substringAfter('='), UTF_8) else ""
        result.getOrPut(key) { ArrayList() }.add(value)
    }
    return result
}

private val gson = Gson()

fun HttpExchange.sendBytes(status: Int, contentType: String?, data: ByteArray, headers: Map<String, String> = emptyMap()) {
    contentType?.let { responseHeaders.set("Content-Type", it) }
    headers.forEach { (k, v) -> responseHeaders.set(k, v) }
    if (status == 204 || requestMethod == "HEAD") {
        sendResponseHeaders(status, -1)
    } else {
        sendResponseHeaders(status, if (data.isEmpty()) -1 else data.size.toLong())
        responseBody.use { it.write(data) }
    }
    close()
}

fun HttpExchange.sendJson(status: Int, json: JsonElement, headers: Map<String, String> = emptyMap()) =
    sendBytes(status, "application/json; charset=utf-8", gson.toJson(json).toByteArray(UTF_8), headers)

fun HttpExchange.sendText(status: Int, text: String) =
    sendBytes(status, "text/plain; charset=utf-8", text.toByteArray(UTF_8))

fun HttpExchange.sendEmpty(status: Int = 204) = sendBytes(status, null, ByteArray(0))
