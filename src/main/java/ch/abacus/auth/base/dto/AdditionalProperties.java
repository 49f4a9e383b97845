/*
 * Collects the JSON fields that Jackson does not bind to declared properties, keeps them in a map
 * so they are written back on output, and lets callers convert a single one to a given type
 * through Serialization.fromJsonNode.
 */
package ch.abacus.auth.base.dto;

import ch.abacus.auth.Serialization;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

public class AdditionalProperties {
    private Map<String, JsonNode> additionalProperties = new HashMap<>();

    @JsonAnyGetter
    public Map<String, JsonNode> additionalProperties() {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, JsonNode value) {
        additionalProperties.put(name, value);
    }

    public <T> T getAdditionalProperty(String name, Class<T> type) {
        JsonNode additionalProperty = additionalProperties.get(name);
        // An unknown name returns null without attempting any conversion.
        if (additionalProperty == null)
            return null;
        return Serialization.fromJsonNode(additionalProperty, type);
    }

    public String getAdditionalPropertyAsString(String name) {
        return getAdditionalProperty(name, String.class);
    }
}
