package ch.abacus.android.lib.util.beans;

import java.util.Collections;
import java.util.List;

/**
 * The properties of a bean class, sorted by name.
 */
public class BeanInfo {

    private final Class<?> beanClass;
    private final List<PropertyDescriptor> properties;

    BeanInfo(Class<?> beanClass, List<PropertyDescriptor> properties) {
        this.beanClass = beanClass;
        this.properties = Collections.unmodifiableList(properties);
    }

    public Class<?> getBeanClass() {
        return beanClass;
    }

    public Iterable<PropertyDescriptor> getProperties() {
        return properties;
    }
}
