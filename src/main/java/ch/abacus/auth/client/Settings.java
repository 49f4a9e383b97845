package ch.abacus.auth.client;

import java.io.Serializable;
import java.util.List;

/**
 * The clone is shallow: the trust store list and key store passwords are shared with the original.
 */
public class Settings implements Serializable, Cloneable {
    public enum DefaultTrustManager {
        /**
         * Default behaviour (i.e. if parameter is not set)
         */
        ENABLED,
        /**
         * Disables the built-in default trust manager.
         */
        DISABLED,
        /**
         * Will allow any certificate, for debugging purposes
         * only.
         */
        ACCEPT_ALL
    }

    public enum DefaultHostnameVerifier {
        /**
         * Default behaviour (i.e. if parameter is not set)
         */
        ENABLED,
        /**
         * Bypass SSL hostname verification (for debugging purposes only!!)
         */
        ACCEPT_ALL
    }

    /**
     * All three fields must be set for the store to be loaded.
     */
    public static class KeyStoreConfig implements Serializable, Cloneable {
        public String keyStoreType; // required
        public String keyStorePath; // required
        public char[] keyStorePassword; // required
    }

    /**
     * Enforce SSL by rejecting any cleartext URIs.
     * SSL enforcement is enabled by default.
     * If disabled, connections can be made over cleartext protocols such as HTTP.
     */
    public boolean enforceSsl = true;

    /**
     * Optionally disable the built-in default certificate trust manager.
     */
    public DefaultTrustManager defaultTrustManager = null;

    /**
     * Optionally add additional trust store configurations used to verify server
     * certificates.
     */
    public List<KeyStoreConfig> customTrustStores = null;

    /**
     * Optionally disable the built-in default certificate host name verification.
     * Setting this to {@link DefaultHostnameVerifier#ACCEPT_ALL} will
     * prevent any verification of SSL host names. This can expose the application
     * to man-in-the-middle attacks.
     */
    public DefaultHostnameVerifier defaultHostnameVerifier = null;

    /**
     * If provided, use this User-Agent value.
     */
    public String userAgent = null;

    /**
     * Null leaves the timeout at the client default; the unit is not fixed here.
     */
    public Integer readTimeout = null;
    public Integer writeTimeout = null;
    public Integer connectTimeout = null;

    @Override
    public Settings clone() {
        try {
            return (Settings) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
