/*
 * Each constant keeps a fallback base URL, which server returns only while the system property is
 * unset.
 */
package ch.abacus.docscan.lookup

/**
 * Servers of the DeepPay bank lookup. The base URL is a setting: the system property
 * "docscan.deeppay.url" replaces the built-in one, e.g. to reach a local server.
 */
enum class DeepPayBankEnvironment(private val defaultServer: String) {
    PROD("http://localhost/");

    /**
     * The property is read on every access, so changing it later takes effect at once.
     */
    val server: String
        get() = System.getProperty("docscan.deeppay.url") ?: defaultServer
}
