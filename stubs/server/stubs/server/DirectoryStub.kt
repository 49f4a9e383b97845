// Replacement server (stubs/server): stand-in for the Abacus directory that the library client
// ch.abacus.android.client (AbacusConnector, AbacusRestClient) calls. Plain http on 127.0.0.1 (random
// port), base "<baseUrl>" = http://127.0.0.1:PORT/directory/v1/: GET clients/{amid} and
// GET appConfigs/{uniqueId} answer the JSON objects given at construction; other requests get 404 with
// the X-Server-Error-Message header the client reports. Point the client at it with the setting
// abacus.directory.url (Configuration.DIRECTORY_URL_PROPERTY) and allow http in its RestClient settings
// (Settings.enforceSsl = false).
package stubs.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.CopyOnWriteArrayList

class DirectoryStub(
    private val clients: Map<String, JsonObject>,
    private val appConfigs: Map<String, JsonObject>
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The raw paths of the requests received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$BASE_PATH"

    init {
        server.createContext(BASE_PATH) { exchange -> handle(exchange) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val rawPath = exchange.requestURI.rawPath
        requests.add(rawPath)
        val segments = rawPath.removePrefix(BASE_PATH).split('/')
        // the client form-encodes the id (URLEncoder), so it is decoded the same way
        val id = if (segments.size == 2) URLDecoder.decode(segments[1], UTF_8) else null
        val entry = when {
            exchange.requestMethod != "GET" || id == null -> null
            segments[0] == "clients" -> clients[id]
            segments[0] == "appConfigs" -> appConfigs[id]
            else -> null
        }
        if (entry != null) {
            exchange.sendJson(200, entry)
        } else {
            exchange.sendBytes(404, null, ByteArray(0), mapOf("X-Server-Error-Message" to "no such entry: $rawPath"))
        }
    }

    fun stop() = server.stop(0)

    companion object {
        const val BASE_PATH = "/directory/v1/"
    }
}
