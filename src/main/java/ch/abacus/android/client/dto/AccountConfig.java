/*
 * Holds configuration objects keyed by id, plus a default id and a chosen id, and picks the active
 * configuration from them. The chosen id wins when it names an existing entry, then the default
 * id, otherwise none.
 */
package ch.abacus.android.client.dto;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/*******************************************************************************
 * Grouping information for all configurations.
 *******************************************************************************/
public class AccountConfig {

    /**
     * all configurations by id
     *
     * May be null
     */
    public ConfigurationMap configurations;

    /**
     * the default configuration
     *
     * May be null
     */
    public JsonPrimitive defaultConfig;

    /**
     * the actually chosen config
     *
     * May be null
     */
    public JsonPrimitive currentConfig;

    /**
     * Returns null when there is no map at all. An id counts only if its string form is a key of
     * configurations, so a chosen id for a missing entry falls back to the default. Example: keys
     * {"1","2"}, currentConfig 5, defaultConfig 2 gives "2".
     */
    public String getActiveAppConfigurationId() {
        if (configurations == null) {
            return null;
        }
        if (currentConfig != null && (currentConfig.isJsonNull() || configurations.containsKey(currentConfig.getAsString()))) {
            return currentConfig.isJsonNull() ? null : currentConfig.getAsString();
        }
        if (defaultConfig != null && (defaultConfig.isJsonNull() || configurations.containsKey(defaultConfig.getAsString()))) {
            return defaultConfig.isJsonNull() ? null : defaultConfig.getAsString();
        }
        return null;
    }

    /**
     * Only looks up ids the method above found in the map, so null here means no usable id.
     */
    public JsonObject getActiveAppConfiguration() {
        String id = getActiveAppConfigurationId();
        return id != null ? configurations.get(id) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AccountConfig that = (AccountConfig) o;

        if (configurations != null ? !configurations.equals(that.configurations) : that.configurations != null)
            return false;
        if (defaultConfig != null ? !defaultConfig.equals(that.defaultConfig) : that.defaultConfig != null)
            return false;
        return currentConfig != null ? currentConfig.equals(that.currentConfig) : that.currentConfig == null;
    }

    /**
     * Combines the same three fields that equals compares, with null counting as 0.
     */
    @Override
    public int hashCode() {
        int result = configurations != null ? configurations.hashCode() : 0;
        result = 31 * result + (defaultConfig != null ? defaultConfig.hashCode() : 0);
        result = 31 * result + (currentConfig != null ? currentConfig.hashCode() : 0);
        return result;
    }
}
