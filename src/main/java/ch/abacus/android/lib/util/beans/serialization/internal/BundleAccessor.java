/*
 * Type-specific read and write of one bundle entry, used when beans are mapped to bundles.
 */
package ch.abacus.android.lib.util.beans.serialization.internal;

import android.os.Bundle;

/**
 * Reads and writes values of one type from and to a Bundle under a key.
 */
public interface BundleAccessor {

    Object read(Bundle bundle, String key);

    void write(Bundle bundle, String key, Object value);
}
