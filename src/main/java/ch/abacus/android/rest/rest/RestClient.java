/*
 * Configures a Spring RestTemplate to run over HttpURLConnection, with TLS, hostname, user agent
 * and timeout rules that can be changed at runtime. The constructor installs request and response
 * interceptors, then a private SimpleClientHttpRequestFactory whose openConnection and
 * createRequest read the current configuration, and finally applies the defaults. applySettings
 * writes the whole configuration under configLock, and the factory reads it under the same lock,
 * so each connection sees one complete configuration. The factory cannot be replaced afterwards,
 * so these checks run on every request.
 */
package ch.abacus.android.rest.rest;

import ch.abacus.android.rest.rest.request.RestRequestInterceptor;
import ch.abacus.android.rest.rest.response.RestResponseInterceptor;
import ch.abacus.auth.client.Settings;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URI;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Specialized {@link RestTemplate} for Android REST clients (URL connection based, no Apache/JBoss 3rd party library)
 *
 */
public class RestClient extends RestTemplate {
    /**
     * {@link HostnameVerifier} accepting all hosts
     */
    private static class InsecureHostnameVerifier implements HostnameVerifier {
        /**
         * Accepts every host name; installed only when the settings choose ACCEPT_ALL for the
         * hostname verifier.
         */
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    /**
     * default connect timeout
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 10 * 1000;

    /**
     * default read timeout
     */
    public static final int DEFAULT_READ_TIMEOUT = 60 * 1000;

    /**
     * default TLS handshake timeout
     */
    public static final int DEFAULT_TLS_HANDSHAKE_TIMEOUT = 0;

    /**
     * insecure hostname verifier
     */
    private static final HostnameVerifier INSECURE_HOSTNAME_VERIFIER = new InsecureHostnameVerifier();

    /**
     * flag enforcing HTTPS
     */
    private boolean enforceHttps = true;

    /**
     * configuration lock
     */
    private final Object configLock = new Object();

    /**
     * SSL context or <code>null</code>
     */
    private SSLContext sslContext;

    /**
     * hostname verifier override or <code>null</code>
     */
    private HostnameVerifier hostnameVerifierOverride;

    /**
     * HTTP user agent override or <code>null</code>
     */
    private String httpUserAgentOverride;

    /**
     * internal request factory, not <code>null</code>
     */
    private final SimpleClientHttpRequestFactory requestFactory;

    /**
     * Creates a specialized REST client
     */
    public RestClient() {
        // The response interceptor gets the runtime class's simple name, so a subclass passes its
        // own name.
        setInterceptors(ImmutableList.<ClientHttpRequestInterceptor> of(
                new RestRequestInterceptor(),
                new RestResponseInterceptor(getClass().getSimpleName())));

        this.requestFactory = new SimpleClientHttpRequestFactory() {
            @Override
            protected HttpURLConnection openConnection(URL url, Proxy proxy) throws IOException {
                HttpURLConnection connection = super.openConnection(url, proxy);

                // Reads the context and the overrides under the same lock applySettings writes
                // them with, so a connection never mixes old and new settings.
                synchronized (RestClient.this.configLock) {
                    if (connection instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                        // Every HTTPS connection gets the socket factory of the current context,
                        // so the trust settings from the latest applySettings apply to later
                        // connections of an existing client.
                        httpsConnection.setSSLSocketFactory(sslContext.getSocketFactory());

                        // Without an override the connection keeps the default verifier of
                        // HttpsURLConnection.
                        if (RestClient.this.hostnameVerifierOverride != null) {
                            httpsConnection.setHostnameVerifier(RestClient.this.hostnameVerifierOverride);
                        }
                    } else {
                        // The protocol is lowercased with Locale.US so the check does not depend
                        // on the device locale. A non-HTTPS connection object is rejected if the
                        // URL says https, since the TLS settings could not be applied to it. Other
                        // protocols, such as http, pass only when enforceHttps is false.
                        String protocol = url.getProtocol().toLowerCase(Locale.US);
                        if (("https".equals(protocol))) {
                            throw new SecurityException("unknown SSL socket connection implementation: "
                                    + connection.getClass().getName());
                        } else if (RestClient.this.enforceHttps) {
                            throw new SecurityException("Connection using the protocol " + protocol
                                    + " is prohibited");
                        }
                    }

                    return connection;
                }
            }

            @Override
            public ClientHttpRequest createRequest(URI uri, HttpMethod httpMethod) throws IOException {
                ClientHttpRequest request = super.createRequest(uri, httpMethod);
                synchronized (RestClient.this.configLock) {
                    // When set, the override replaces the User-Agent header on every request;
                    // otherwise the header is left untouched.
                    if (RestClient.this.httpUserAgentOverride != null) {
                        request.getHeaders().set(HttpHeaders.USER_AGENT, RestClient.this.httpUserAgentOverride);
                    }

                    return request;
                }
            }
        };
        super.setRequestFactory(this.requestFactory);

        try {
            // Null settings select the defaults: HTTPS only, platform trust, default verifier and
            // 10 s connect / 60 s read timeouts. Any failure is rethrown unchecked, so
            // construction never ends half configured.
            applySettings(null); // use default settings
        } catch (Exception e) {
            // should not occur
            throw new IllegalStateException(e);
        }
    }

    /**
     * Applies the supplied settings.
     *
     * @param settings
     *            Settings or <code>null</code>
     * @throws Exception
     *             if the initialization fails
     */
    public void applySettings(Settings settings) throws Exception {
        // A wrapper trust manager is needed only when custom trust stores are listed or the
        // default trust manager is something other than ENABLED. For example, ACCEPT_ALL with no
        // stores needs one; ENABLED or null with no stores does not.
        boolean customTrustManagerNeeded = settings != null
                && ((settings.customTrustStores != null && !settings.customTrustStores.isEmpty()) || (settings.defaultTrustManager != Settings.DefaultTrustManager.ENABLED && settings.defaultTrustManager != null));

        synchronized (this.configLock) {
            // A fresh context is built on every call, so connections opened before keep the socket
            // factory they were given.
            this.sslContext = SSLContext.getInstance("TLS");

            X509TrustManagerWrapper trustManager;
            if (customTrustManagerNeeded) {
                trustManager = new X509TrustManagerWrapper();
                // The wrapper starts with an empty trust list and is filled by reload below, still
                // inside the lock.
                this.sslContext.init(new KeyManager[0], new TrustManager[] { trustManager }, null);
            } else {
                trustManager = null;
                // Null arguments let the context use the platform's default key and trust
                // managers.
                this.sslContext.init(null, null, null);
            }

            int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
            int readTimeout = DEFAULT_READ_TIMEOUT;

            if (settings == null) {
                // Null settings clear every override, so applySettings(null) restores the
                // constructor's state.
                this.enforceHttps = true;
                this.hostnameVerifierOverride = null;
                this.httpUserAgentOverride = null;
                this.requestFactory.setConnectTimeout(connectTimeout);
                this.requestFactory.setReadTimeout(readTimeout);
            } else {
                // enforceSsl maps straight onto enforceHttps, which openConnection checks for URLs
                // that are not HTTPS.
                this.enforceHttps = settings.enforceSsl;

                if (trustManager != null) {
                    // Exceptions from loading the trust stores propagate out of applySettings.
                    trustManager.reload(settings.defaultTrustManager, settings.customTrustStores);
                }

                if (settings.defaultHostnameVerifier != null) {
                    // ENABLED keeps the platform verifier, and ACCEPT_ALL installs the shared
                    // accept-everything verifier. Any other value throws IllegalArgumentException,
                    // and null behaves like ENABLED.
                    switch (settings.defaultHostnameVerifier) {
                    case ENABLED:
                        this.hostnameVerifierOverride = null;
                        break;

                    case ACCEPT_ALL:
                        this.hostnameVerifierOverride = INSECURE_HOSTNAME_VERIFIER;
                        break;

                    default:
                        throw new IllegalArgumentException("unsupported hostnameVerifierOverride: "
                                + settings.defaultHostnameVerifier);
                    }
                } else {
                    this.hostnameVerifierOverride = null;
                }

                // A null userAgent clears an earlier override; null timeouts fall back to 10000 ms
                // connect and 60000 ms read.
                this.httpUserAgentOverride = settings.userAgent;
                this.requestFactory.setConnectTimeout((settings.connectTimeout != null) ? settings.connectTimeout
                        : connectTimeout);
                this.requestFactory.setReadTimeout((settings.readTimeout != null) ? settings.readTimeout : readTimeout);

            }
        }
    }

    @Override
    public void setRequestFactory(ClientHttpRequestFactory requestFactory) {
        // Always throws, so the managed factory and its protocol checks cannot be swapped out; the
        // constructor installs it through super.setRequestFactory instead.
        throw new SecurityException("request factory modification prohibited (managed by " + getClass().getName() + ")");
    }
}
