/*
 * Fetches client directory entries and application configurations from a directory REST service
 * and merges them into an account configuration. getClientEntry(Context, …) passes each directory
 * address of an environment through Failover, and each attempt calls the URI variant, which sends
 * a GET to …/clients/{amid}. getAccountConfig calls getAppConfigs, which reuses cached
 * configurations whose tag matches the reference and fetches the rest from …/appConfigs/{id}. It
 * then recomputes the default and current configuration. The static helpers report network state
 * from ConnectivityManager.
 */
package ch.abacus.android.client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.client.dto.ConfigurationMap;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;

import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.util.UriComponentsBuilder;

public class AbacusConnector {

    private static final String TAG = AbacusConnector.class.getName();

    /**
     * All requests go through this client, so its converters and error handler decide how bodies
     * are parsed and how HTTP errors surface.
     */
    protected final AbacusRestClient m_RestClient;

    public AbacusConnector(AbacusRestClient restClient) {
        m_RestClient = restClient;
    }

    public AbacusConnector() {
        this(new AbacusRestClient());
    }

    public AbacusRestClient getRestClient() {
        return m_RestClient;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked; a connected network that is not the default one does
        // not count.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnectionActiveAndConnected(Context context) {
        return isConnectionTypeActiveAndConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectionTypeActiveAndConnected(Context context, int... connectionTypes) {
        // With no types given, the result is always false. A matching type returns the active
        // network's connected state, and any other active type yields false.
        if (connectionTypes.length > 0) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null) {
                int type = networkInfo.getType();
                for (int connectionType : connectionTypes) {
                    if (type == connectionType) {
                        return networkInfo.isConnected();
                    }
                }
            }
        }
        return false;
    }

    public DirectoryClientResponse getClientEntry(URI uri, final String amid) {

        // compose URI
        final URI restUrl;
        try {
            UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
            builder.uri(uri);
            // URLEncoder encodes form-style, so an amid of "a b/c" becomes the segment "a+b%2Fc".
            // pathSegment appends "clients" and that segment after the base URI's path.
            builder.pathSegment("clients", URLEncoder.encode(amid, StandardCharsets.UTF_8.name()));
            // the segment is encoded already: build(true) keeps it as it is
            restUrl = builder.build(true).toUri();
        } catch (UnsupportedEncodingException e) {
            // this should never happen
            throw new IllegalStateException(e);
        }

        // invoke REST API
        ResponseEntity<DirectoryClientResponse> response = m_RestClient.exchange(restUrl, HttpMethod.GET, null, DirectoryClientResponse.class);
        // The body can be null, and the Context overload turns that into an Exception.
        return response.getBody();
    }

    public DirectoryClientResponse getClientEntry(Context context, Configuration.Environment environment, final String amid) throws Exception {

        // The check runs before any request, because the URI variant would fail inside URLEncoder
        // on a null amid.
        if (Strings.isNullOrEmpty(amid)) {
            throw new IllegalArgumentException("amid is null or blank");
        }

        // call service
        DirectoryClientResponse response = Failover.callWithFailover(context, Configuration.getDirectoryAddresses(environment), new Failover.Operation<DirectoryClientResponse, URI>() {
            @Override
            public DirectoryClientResponse call(URI uri) throws Exception {
                return getClientEntry(uri, amid);
            }
        });
        if (response == null) {
            throw new Exception("no client entry for amid " + amid);
        }
        return response;
    }

    public ConfigurationMap getAppConfigs(URI uri, List<DirectoryClientResponse.AppConfigRef> appConfigRefs, ConfigurationMap cachedAppConfigs) {

        // The result holds only the referenced configurations, so cached entries that are no
        // longer referenced are dropped.
        ConfigurationMap result = new ConfigurationMap();
        for (DirectoryClientResponse.AppConfigRef appConfigRef : appConfigRefs) {
            JsonObject appConfig = null;

            // get app config from cache if present
            if (cachedAppConfigs != null) {
                appConfig = cachedAppConfigs.get(appConfigRef.uniqueId);
            }

            // get app config from server unless it is cached with a matching tag
            if (appConfig == null || appConfigRef.tag == null || !appConfig.has("tag") || !Objects.equals(appConfigRef.tag, appConfig.get("tag").getAsString())) {

                // compose URI
                final URI restUrl;
                // This is reached when nothing is cached, when the reference or the cached
                // configuration has no tag, or when the tags differ. Example: reference tag "7"
                // with cached tag "7" reuses the cache, while a cached tag "6" triggers a GET.
                try {
                    UriComponentsBuilder builder = UriComponentsBuilder.newInstance();
                    builder.uri(uri);
                    builder.pathSegment("appConfigs", URLEncoder.encode(appConfigRef.uniqueId, StandardCharsets.UTF_8.name()));
                    restUrl = builder.build(true).toUri();
                } catch (UnsupportedEncodingException e) {
                    // this should never happen
                    throw new IllegalStateException(e);
                }

                // invoke REST API
                ResponseEntity<JsonObject> response = m_RestClient.exchange(restUrl, HttpMethod.GET, null, JsonObject.class);
                appConfig = response.getBody();
            }

            // check tag
            if (!appConfig.has("tag")) {
                // A missing or mismatched tag only logs a warning, and the configuration is still
                // stored in the result.
                Log.w(TAG, "missing configuration tag");
            } else if (!Objects.equals(appConfigRef.tag, appConfig.get("tag").getAsString())) {
                Log.w(TAG, "mismatching configuration tag");
            }
            result.put(appConfigRef.uniqueId, appConfig);
        }
        return result;
    }

    public AccountConfig getAccountConfig(URI uri, final List<DirectoryClientResponse.AppConfigRef> appConfigRefs, AccountConfig cachedAccountConfig) {
        // The cached object itself is updated and returned, so the caller's instance changes too.
        if (cachedAccountConfig == null) {
            cachedAccountConfig = new AccountConfig();
        }

        if (appConfigRefs != null) {
            cachedAccountConfig.configurations = getAppConfigs(uri, appConfigRefs, cachedAccountConfig.configurations);
        } else {
            // A null reference list empties the configurations, which also leaves defaultConfig
            // null and clears any current selection below.
            cachedAccountConfig.configurations = new ConfigurationMap();
        }

        // reevaluate the default application config
        cachedAccountConfig.defaultConfig = null;
        if (appConfigRefs != null) {
            for (DirectoryClientResponse.AppConfigRef appConfigRef : appConfigRefs) {
                // The first primary reference whose configuration was loaded wins and later
                // primaries are ignored. Without one, defaultConfig stays null.
                if (appConfigRef.primary && cachedAccountConfig.configurations.containsKey(appConfigRef.uniqueId)) {
                    cachedAccountConfig.defaultConfig = new JsonPrimitive(appConfigRef.uniqueId);
                    break;
                }
            }
        }

        // reevaluate the current application config
        if (cachedAccountConfig.currentConfig != null && !cachedAccountConfig.currentConfig.isJsonNull() && !cachedAccountConfig.configurations.containsKey(cachedAccountConfig.currentConfig.getAsString())) {
            // A current selection that points to a configuration no longer present is cleared,
            // while a JSON null selection is kept as it is.
            cachedAccountConfig.currentConfig = null;
        }

        return cachedAccountConfig;
    }

}
