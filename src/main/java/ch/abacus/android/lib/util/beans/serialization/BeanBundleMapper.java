/*
 * Walks a BeanInfo's properties and, for each readable and writeable one, moves its value between
 * the bean and the bundle entry named after it. Types with a bundle accessor go through that
 * accessor. Any other type is written as a nested bundle built from the declared type's BeanInfo,
 * and it is read back by creating that type and filling it recursively.
 */
package ch.abacus.android.lib.util.beans.serialization;

import android.os.Bundle;

import ch.abacus.android.lib.util.beans.BeanInfo;
import ch.abacus.android.lib.util.beans.IntrospectionException;
import ch.abacus.android.lib.util.beans.Introspector;
import ch.abacus.android.lib.util.beans.PropertyDescriptor;
import ch.abacus.android.lib.util.beans.serialization.internal.AccessorMapping;
import ch.abacus.android.lib.util.beans.serialization.internal.BundleAccessor;

/**
 * Copies the readable and writeable properties of a bean to a Bundle and back, keyed by property
 * name. Types with a bundle accessor are stored directly, other types as nested bean bundles;
 * null values are left out and read back as null.
 */
public class BeanBundleMapper {

    public static void beanToBundle(Object bean, BeanInfo beanInfo, Bundle bundle) throws IntrospectionException {
        for (PropertyDescriptor property : beanInfo.getProperties()) {
            // Properties that lack either direction are skipped on both sides, so what is written
            // is exactly what can be read back.
            if (!property.isReadable() || !property.isWriteable()) {
                continue;
            }
            Object value = property.getPropertyValue(bean);
            if (value == null) {
                continue;
            }
            String key = property.getPropertyName();
            // A null accessor means the type has no direct bundle form and is nested instead.
            BundleAccessor accessor = AccessorMapping.getBundleAccessor(property.getPropertyType());
            if (accessor != null) {
                accessor.write(bundle, key, value);
            } else {
                Bundle nestedBundle = new Bundle();
                // Nesting uses the declared type's properties, so extra properties of a subclass
                // value are not stored.
                beanToBundle(value, Introspector.getBeanInfo(property.getPropertyType()), nestedBundle);
                bundle.putBundle(key, nestedBundle);
            }
        }
    }

    /**
     * Nested bean types need a public no-arg constructor.
     */
    public static void bundleToBean(Bundle bundle, BeanInfo beanInfo, Object bean)
            throws IntrospectionException, InstantiationException, IllegalAccessException {
        for (PropertyDescriptor property : beanInfo.getProperties()) {
            if (!property.isReadable() || !property.isWriteable()) {
                continue;
            }
            String key = property.getPropertyName();
            Class<?> type = property.getPropertyType();
            BundleAccessor accessor = AccessorMapping.getBundleAccessor(type);
            Object value;
            if (accessor != null) {
                value = accessor.read(bundle, key);
            } else {
                Bundle nestedBundle = bundle.getBundle(key);
                if (nestedBundle != null) {
                    // newInstance throws InstantiationException or IllegalAccessException when the
                    // type has no accessible no-argument constructor.
                    value = type.newInstance();
                    bundleToBean(nestedBundle, Introspector.getBeanInfo(type), value);
                } else {
                    value = null;
                }
            }
            // a primitive property keeps its value when nothing was stored for it
            if (value != null || !type.isPrimitive()) {
                // For an int property absent from the bundle the setter is skipped, since invoking
                // it with null would throw; an Integer property is set to null.
                property.setPropertyValue(bean, value);
            }
        }
    }
}
