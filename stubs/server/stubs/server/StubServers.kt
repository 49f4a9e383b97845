// Entry point of the replacement servers (stubs/server): starts the sign-in stand-in (SignInStub) and the
// DeepBox API replacement (DeepBoxApiStub) on https://127.0.0.1, with a certificate made at start that
// this JVM trusts (javax.net.ssl.trustStore), and sets the settings the app reads for its hosts:
// system properties deepbox.auth.url (issuer) and deepbox.api.url (API base), read in
// CommonEnvironmentConfiguration and ApiClientDeepBox.
package stubs.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StubServers {

    /** The setting CommonEnvironmentConfiguration reads for the sign-in issuer. */
    const val AUTH_URL_PROPERTY = "deepbox.auth.url"

    /** The setting CommonEnvironmentConfiguration and ApiClientDeepBox read for the API host. */
    const val API_URL_PROPERTY = "deepbox.api.url"

    /** The app's client id and scopes (AbaOAuth), for tokens made without the browser step. */
    const val CLIENT_ID = "deepbox-client-android"
    val SCOPES = setOf("openid", "offline_access", "email", "deep.box")

    /** Where this JVM keeps the stubs' certificate and key, so every Robolectric sandbox serves the same one. */
    private const val CERTIFICATE_PROPERTY = "deepbox.stubs.certificate"

    class Tokens(val accessToken: String, val refreshToken: String)

    @JvmStatic lateinit var signIn: SignInStub
        private set

    @JvmStatic lateinit var api: DeepBoxApiStub
        private set

    /** The issuer, e.g. https://127.0.0.1:PORT/auth/realms/sso. */
    @JvmStatic val issuerUrl: String get() = signIn.issuer

    /** The account's apiUrl, e.g. https://127.0.0.1:PORT (the API is under "$apiUrl/api/v1/"). */
    @JvmStatic val apiUrl: String get() = api.apiUrl

    private var handshake: HandshakeCertificates? = null

    /**
     * Starts both servers with [seedJson] (the text of a seed file; null: stubs/server/deepbox-seed.json),
     * stopping any earlier ones, and points the app at them. Call it before the app builds its first
     * HTTP client (ApiClientDeepBox keeps the trust it had then).
     */
    @JvmStatic @JvmOverloads @Synchronized
    fun start(seedJson: String? = null): StubServers {
        stop()
        val seed = JsonParser.parseString(
            seedJson ?: StubServers::class.java.getResource("deepbox-seed.json")!!.readText()
        ).asJsonObject
        val server = handshake()
        signIn = SignInStub(seed, server.sslContext())
        api = DeepBoxApiStub(seed, server.sslContext(), signIn)
        System.setProperty(AUTH_URL_PROPERTY, issuerUrl)
        System.setProperty(API_URL_PROPERTY, apiUrl)
        return this
    }

    @JvmStatic @Synchronized
    fun stop() {
        if (::signIn.isInitialized) signIn.stop()
        if (::api.isInitialized) api.stop()
        System.clearProperty(AUTH_URL_PROPERTY)
        System.clearProperty(API_URL_PROPERTY)
    }

    /**
     * Does what the browser does with the authorization URL the app opens (the data of its ACTION_VIEW
     * intent): GET it and return where the sign-in stand-in redirects, e.g.
     * ch.deepbox://oauth2/redirect?code=...&state=..., to hand to AuthFlowActivity as an ACTION_VIEW intent.
     */
    @JvmStatic
    fun authorize(authorizationUrl: String): String {
        val connection = URL(authorizationUrl).openConnection() as HttpsURLConnection
        connection.sslSocketFactory = handshake().sslSocketFactory()
        connection.instanceFollowRedirects = false
        try {
            val location = connection.getHeaderField("Location")
            if (connection.responseCode != HttpURLConnection.HTTP_MOVED_TEMP || location == null) {
                val body = (connection.errorStream ?: connection.inputStream)?.bufferedReader()?.readText()
                throw IllegalStateException("authorization refused: ${connection.responseCode} $body")
            }
            return location
        } finally {
            connection.disconnect()
        }
    }

    /** Tokens for the app's client, as after a sign-in (to seed an account row without the browser step). */
    @JvmStatic
    fun issueTokens(): Tokens {
        val response: JsonObject = signIn.issueTokens(CLIENT_ID, SCOPES)
        return Tokens(response.get("access_token").asString, response.get("refresh_token").asString)
    }

    /** Every access token issued so far gets 401 from now on; the refresh tokens still work. */
    @JvmStatic
    fun expireAccessTokens() = signIn.expireAccessTokens()

    /** Every refresh token issued so far is refused from now on (400 invalid_grant). */
    @JvmStatic
    fun revokeRefreshTokens() = signIn.revokeRefreshTokens()

    /**
     * The certificate for 127.0.0.1, made once per JVM: the first call writes it and a trust store
     * (the JDK's CAs plus this one) to temporary files and sets javax.net.ssl.trustStore, which the
     * app's OkHttp clients and the auth library's HttpURLConnection read when they build their trust.
     */
    private fun handshake(): HandshakeCertificates {
        handshake?.let { return it }
        val saved = System.getProperty(CERTIFICATE_PROPERTY)?.let { File(it) }?.takeIf { it.isFile }
        val certificate = if (saved != null) {
            HeldCertificate.decode(saved.readText())
        } else {
            HeldCertificate.Builder()
                .commonName("127.0.0.1")
                .addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost")
                .duration(7, TimeUnit.DAYS)
                .build()
                .also { trust(it) }
        }
        return HandshakeCertificates.Builder()
            .heldCertificate(certificate)
            .addTrustedCertificate(certificate.certificate)
            .build()
            .also { handshake = it }
    }

    private fun trust(certificate: HeldCertificate) {
        val password = "changeit".toCharArray()
        val trustStore = KeyStore.getInstance(KeyStore.getDefaultType())
        val cacerts = File(System.getProperty("java.home"), "lib/security/cacerts")
        if (cacerts.isFile) cacerts.inputStream().use { trustStore.load(it, password) } else trustStore.load(null, null)
        trustStore.setCertificateEntry("deepbox-stubs", certificate.certificate)
        val trustFile = File.createTempFile("deepbox-stubs-truststore", ".p12").apply { deleteOnExit() }
        val pkcs12 = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        trustStore.aliases().toList().forEach { pkcs12.setCertificateEntry(it, trustStore.getCertificate(it)) }
        trustFile.outputStream().use { pkcs12.store(it, password) }
        val certificateFile = File.createTempFile("deepbox-stubs-certificate", ".pem").apply { deleteOnExit() }
        certificateFile.writeText(certificate.certificatePem() + certificate.privateKeyPkcs8Pem())
        System.setProperty("javax.net.ssl.trustStore", trustFile.path)
        System.setProperty("javax.net.ssl.trustStorePassword", String(password))
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty(CERTIFICATE_PROPERTY, certificateFile.path)
    }

    /** Runs both servers until killed: prints their URLs and the trust store a client must use. */
    @JvmStatic
    fun main(args: Array<String>) {
        start(args.firstOrNull()?.let { File(it).readText() })
        println("$AUTH_URL_PROPERTY=$issuerUrl")
        println("$API_URL_PROPERTY=$apiUrl")
        println("javax.net.ssl.trustStore=${System.getProperty("javax.net.ssl.trustStore")} (password changeit)")
        val tokens = issueTokens()
        println("access token: ${tokens.accessToken}")
        println("refresh token: ${tokens.refreshToken}")
        Thread.currentThread().join()
    }
}
