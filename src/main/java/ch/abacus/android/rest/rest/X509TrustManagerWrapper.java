/*
 * Implements X509TrustManager by delegating to a list of trust managers that reload can replace,
 * so one SSLContext can follow changed trust settings. The list sits in an AtomicReference: reload
 * builds a new list completely before swapping it in, and each check iterates whichever list it
 * read when it started. The initial empty list rejects every certificate. A server chain is
 * accepted when any delegate accepts it. A client chain must be accepted by every delegate, and by
 * at least one.
 */
package ch.abacus.android.rest.rest;

import ch.abacus.auth.client.Settings.DefaultTrustManager;
import ch.abacus.auth.client.Settings.KeyStoreConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * {@link X509TrustManager} wrapper for dynamic reconfiguration
 *
 */
class X509TrustManagerWrapper implements X509TrustManager {
    /**
     * Trust-all {@link X509TrustManager} (insecure)
     */
    private static class TrustAllX509TrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            /* trusted */
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
            /* trusted */
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Returns null rather than an empty array; the wrapper's getAcceptedIssuers skips null
            // results.
            return null;
        }
    }

    /**
     * {@link X509TrustManager} trusting all certificates (insecure)
     */
    private static final X509TrustManager INSECURE_TRUST_MANAGER = new TrustAllX509TrustManager();

    /**
     * wrapped trust managers, empty if none are loaded (treated as not trusted)
     */
    protected final AtomicReference<List<X509TrustManager>> x509TrustManagers = new AtomicReference<List<X509TrustManager>>(
            Collections.<X509TrustManager> emptyList());

    /**
     * reloads the {@link X509TrustManager} using the supplied trust managers and custom key stores
     *
     * @param defaultTrustManager
     *            default trust manager configuration or <code>null</code> (use default)
     * @param customTrustStores
     *            custom key stores (can be <code>null</code>)
     *
     * @throws Exception
     *             if the loading of the key store fails
     */
    public void reload(DefaultTrustManager defaultTrustManager, Collection<KeyStoreConfig> customTrustStores)
            throws Exception {
        // The new list is built completely before set is called. If building throws, for example
        // on an unreadable store file, the previous list stays in effect.
        ArrayList<X509TrustManager> newTrustManagers = new ArrayList<X509TrustManager>();
        createTrustManagers(newTrustManagers, defaultTrustManager, customTrustStores);
        this.x509TrustManagers.set(newTrustManagers);
    }

    @SuppressWarnings("checkstyle:IllegalCatch")
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Each delegate's failure is attached as a suppressed exception, so the thrown error shows
        // why the chain was rejected.
        CertificateException accumulatedException = new CertificateException();
        int validCount = 0;
        int invalidCount = 0;
        for (X509TrustManager tm : this.x509TrustManagers.get()) {
            try {
                tm.checkClientTrusted(chain, authType);
                ++validCount;
            } catch (CertificateException e) {
                ++invalidCount;
                accumulatedException.addSuppressed(e);
            }

            // The first rejection ends the check at once: with delegates A and B where A rejects,
            // B is never asked.
            if (invalidCount > 0) {
                throw accumulatedException;
            }
        }

        // After the loop, only an empty list can still fail here, since any rejection has already
        // thrown; with no delegates validCount stays 0.
        if (validCount <= 0 || invalidCount != 0) {
            throw accumulatedException;
        }
    }

    @SuppressWarnings("checkstyle:IllegalCatch")
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        CertificateException accumulatedException = new CertificateException();
        int validCount = 0;
        // One acceptance is enough, and rejections by the other delegates are then dropped. With
        // platform and custom managers loaded, a chain trusted only by a custom store passes.
        for (X509TrustManager tm : this.x509TrustManagers.get()) {
            try {
                tm.checkServerTrusted(chain, authType);
                ++validCount;
            } catch (CertificateException e) {
                accumulatedException.addSuppressed(e);
            }
        }

        // Throws only when no delegate accepted, which includes the empty list; the exception then
        // carries every delegate's failure.
        if (validCount <= 0) {
            throw accumulatedException;
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        List<X509Certificate> result = new ArrayList<X509Certificate>();
        for (X509TrustManager tm : this.x509TrustManagers.get()) {
            X509Certificate[] acceptedIssuers = tm.getAcceptedIssuers();
            // Delegates returning null or an empty array, such as the trust-all manager, add
            // nothing.
            if (acceptedIssuers != null && acceptedIssuers.length > 0) {
                Collections.addAll(result, acceptedIssuers);
            }
        }

        return result.toArray(new X509Certificate[result.size()]);
    }

    /**
     * Creates a list of {@link X509TrustManager}
     *
     * @param result
     *            resulting list, not <code>null</code>
     * @param defaultTrustManager
     *            default trust manager configuration or <code>null</code> (use default)
     * @param customTrustStores
     *            custom key stores (can be <code>null</code>)
     *
     * @throws NoSuchAlgorithmException
     *             if the algorithm is not available
     * @throws KeyStoreException
     *             if the keystore is not available
     * @throws IOException
     *             if reading the key store input stream failed
     * @throws CertificateException
     *             if the certificates could not be loaded
     * @throws IllegalArgumentException
     *             if {@link DefaultTrustManager#ACCEPT_ALL} is combined with custom trust stores
     */
    private static void createTrustManagers(List<X509TrustManager> result, DefaultTrustManager defaultTrustManager,
            Collection<KeyStoreConfig> customTrustStores)
            throws NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException {
        // Cleared first so the list holds only what this call adds.
        result.clear();

        // Null means the platform default, the same as ENABLED.
        if (defaultTrustManager == null) {
            defaultTrustManager = DefaultTrustManager.ENABLED;
        }

        switch (defaultTrustManager) {
        case ENABLED:
            // using SSL default stores
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trust store.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    result.add((X509TrustManager) tm);
                }
            }
            break;

        case ACCEPT_ALL:
            // insecure: trusts all certificates
            result.add(INSECURE_TRUST_MANAGER);

            // Custom stores are refused here because the trust-all delegate alone already accepts
            // every server chain. The throw comes after the add, but reload never publishes a list
            // from a call that throws.
            if (customTrustStores != null && !customTrustStores.isEmpty()) {
                throw new IllegalArgumentException("defaultTrustManager=" + defaultTrustManager
                        + " cannot be combined with additional trustManagerConfigs");
            }
            break;

        // Any other value adds no platform managers, so only the custom stores below decide trust.
        default:
            // using supplied stores - nop.
            break;
        }

        if (customTrustStores != null && !customTrustStores.isEmpty()) {
            for (KeyStoreConfig keyStoreConfig : customTrustStores) {
                // Each store file is opened from keyStorePath and closed by try-with-resources
                // even when loading fails. The first store that fails aborts the whole method.
                try (FileInputStream keyStoreInputStream = new FileInputStream(new File(keyStoreConfig.keyStorePath))) {
                    KeyStore keyStore = KeyStore.getInstance(keyStoreConfig.keyStoreType);
                    keyStore.load(keyStoreInputStream, keyStoreConfig.keyStorePassword);

                    TrustManagerFactory trustManagerFactory2 = TrustManagerFactory
                            .getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Each store gets its own factory, so its trust managers use that store's
                    // certificates as anchors and are appended after any platform ones.
                    trustManagerFactory2.init(keyStore);
                    for (TrustManager tm : trustManagerFactory2.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            result.add((X509TrustManager) tm);
                        }
                    }
                }
            }
        }
    }
}
