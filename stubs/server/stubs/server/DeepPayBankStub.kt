// Replacement server (stubs/server): stand-in for the DeepPay bank lookup that the scanner's
// DeepPayBankClient calls (GET /ebanking/v1/discovery/institutes/{iban}, header x-api-key). Plain http
// on 127.0.0.1 (random port). The IBAN's check digits are verified (mod 97) and its institution
// number (IID, digits 5 to 9 of a Swiss or Liechtenstein IBAN) is looked up in the banks given at
// construction; the answer is that bank with this IBAN. Wrong key 401, invalid IBAN 400, unknown
// bank 404. Point the scanner at it with the setting docscan.deeppay.url (system property).
package stubs.server

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class DeepPayBankStub(
    private val apiKey: String,
    // bank by IID without leading zeros: bankName, domicile, postalAddress, postCode, city, swift
    private val banks: Map<String, JsonObject>
) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The IBANs asked for, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext(BASE_PATH) { exchange -> handle(exchange) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        val iban = exchange.requestURI.path.removePrefix(BASE_PATH)
        requests.add(iban)
        when {
            exchange.requestMethod != "GET" -> exchange.sendText(405, "GET only")
            exchange.requestHeaders.getFirst("x-api-key") != apiKey -> exchange.sendText(401, "invalid api key")
            !validIban(iban) -> exchange.sendText(400, "invalid IBAN: $iban")
            else -> {
                val iid = iban.substring(4, 9).trimStart('0')
                val bank = banks[iid]
                if (bank == null || !(iban.startsWith("CH") || iban.startsWith("LI"))) {
                    exchange.sendText(404, "no institute for $iban")
                } else {
                    val answer = bank.deepCopy()
                    answer.addProperty("iban", iban)
                    answer.addProperty("bankID", iid)
                    exchange.sendJson(200, answer)
                }
            }
        }
    }

    // ISO 13616: the first four characters moved to the end, letters as 10..35, mod 97 is 1
    private fun validIban(iban: String): Boolean {
        if (!iban.matches(Regex("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}"))) return false
        val digits = (iban.substring(4) + iban.substring(0, 4)).map { Character.getNumericValue(it) }.joinToString("")
        return BigInteger(digits).mod(BigInteger.valueOf(97)) == BigInteger.ONE
    }

    fun stop() = server.stop(0)

    companion object {
        const val BASE_PATH = "/ebanking/v1/discovery/institutes/"
    }
}
