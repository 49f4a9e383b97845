/*
 * Read-only holder of the property descriptors that Introspector builds for one class.
 */
package ch.abacus.android.lib.util.beans;

import java.util.Collections;
import java.util.List;

/**
 * The properties of a bean class, sorted by name.
 */
public class BeanInfo {

    private final List<PropertyDescriptor> properties;

    BeanInfo(List<PropertyDescriptor> properties) {
        // The wrapper is unmodifiable, so callers of getProperties cannot alter the cached list.
        this.properties = Collections.unmodifiableList(properties);
    }

    public Iterable<PropertyDescriptor> getProperties() {
        return properties;
    }
}
