/*
 * Map from configuration id to its JSON object, kept in insertion order.
 */
package ch.abacus.android.client.dto;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;

public class ConfigurationMap extends LinkedHashMap<String, JsonObject> {

}
