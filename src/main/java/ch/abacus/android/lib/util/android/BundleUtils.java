/*
 * Structural equality of two bundles that recurses into nested bundles and compares arrays element
 * by element.
 */
package ch.abacus.android.lib.util.android;

import android.os.Bundle;

import java.util.Objects;

/**
 * Bundle helpers.
 */
public class BundleUtils {

    /**
     * Deep comparison: same keys, nested bundles compared the same way, arrays by content, other
     * values with equals.
     */
    public static boolean equals(Bundle a, Bundle b) {
        if (a == b) {
            return true;
        }
        // Equal key sets are checked first, so the loop only has to visit the keys of a.
        if (a == null || b == null || !a.keySet().equals(b.keySet())) {
            return false;
        }
        for (String key : a.keySet()) {
            Object va = a.get(key);
            Object vb = b.get(key);
            if (va instanceof Bundle && vb instanceof Bundle) {
                if (!equals((Bundle) va, (Bundle) vb)) {
                    return false;
                }
            } else if (!Objects.deepEquals(va, vb)) {
                return false;
            }
        }
        return true;
    }
}
