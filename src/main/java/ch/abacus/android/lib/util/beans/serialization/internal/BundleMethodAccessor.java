/*
 * Wraps a reflected pair of Bundle put and get methods as a BundleAccessor; reflection failures
 * become IllegalStateException.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * Bundle accessor calling a Bundle put method (key, value) and get method (key); a null value
 * removes the key.
 */
public class BundleMethodAccessor implements BundleAccessor {

    protected final Method putMethod;
    protected final Method getMethod;

    public BundleMethodAccessor(Method putMethod, Method getMethod) {
        this.putMethod = putMethod;
        this.getMethod = getMethod;
    }

    @Override
    public Object read(Bundle bundle, String key) {
        try {
            // The containsKey check makes a missing key read as null rather than as the get
            // method's default, e.g. 0 from getInt.
            return bundle.containsKey(key) ? getMethod.invoke(bundle, key) : null;
        } catch (Exception e) {
            throw new IllegalStateException("Internal error", e);
        }
    }

    @Override
    public void write(Bundle bundle, String key, Object value) {
        if (value == null) {
            // Removing the key on null keeps an earlier value from surviving a write of null.
            bundle.remove(key);
            return;
        }
        try {
            putMethod.invoke(bundle, key, value);
        } catch (Exception e) {
            throw new IllegalStateException("Internal error", e);
        }
    }
}
