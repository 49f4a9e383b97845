/*
 * Stateless helper for input filters that need to check the whole text before accepting an edit.
 */
package ch.abacus.android.lib.viewmodel.text;

import android.text.Spanned;

/**
 * Helpers for {@link android.text.InputFilter}s.
 */
public class InputFilterUtils {

    /**
     * The text an edit would produce: dest with [destStart, destEnd) replaced by
     * source[sourceStart, sourceEnd), the arguments InputFilter.filter receives.
     */
    public static CharSequence getResultingCharSequence(CharSequence source, int sourceStart, int sourceEnd,
                                                        Spanned dest, int destStart, int destEnd) {
        // The capacity is the final length. For example, with dest "abcd" and [1,3) replaced by
        // "XYZ": 4 - 2 + 3 = 5, giving "aXYZd".
        StringBuilder result = new StringBuilder(dest.length() - (destEnd - destStart) + (sourceEnd - sourceStart));
        result.append(dest, 0, destStart);
        result.append(source, sourceStart, sourceEnd);
        // Appending the tail after the inserted text keeps the characters from destEnd onward in
        // their original order.
        result.append(dest, destEnd, dest.length());
        return result;
    }
}
