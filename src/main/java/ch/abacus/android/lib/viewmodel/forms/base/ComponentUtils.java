package ch.abacus.android.lib.viewmodel.forms.base;

import android.content.Context;
import android.text.TextUtils;

/**
 * Helper class to help creating component hints.
 */
public class ComponentUtils {

    public static final String HINT_SUFFIX_REQUIRED = "*";

    /**
     * Creates a hint with a given suffix.
     *
     * @param hint   hint text or {@code null}
     * @param suffix suffix that will be appended or {@code null}
     * @return a hint and its suffix, or {@code null} if the text is empty
     */
    public static CharSequence createHintWithSuffix(final CharSequence hint, final CharSequence suffix) {
        // A suffix is never returned alone: with a null or empty hint the result is null, even if
        // a suffix is given.
        final StringBuilder text = new StringBuilder();
        if (hint != null) {
            text.append(hint);
        }
        if (!TextUtils.isEmpty(text) && suffix != null) {
            text.append(suffix);
        }
        // The returned StringBuilder is a CharSequence, so each call gets a new mutable instance
        // and not a String.
        return TextUtils.isEmpty(text) ? null : text;
    }

    /**
     * Creates a hint with a given suffix.
     *
     * @param context    context (e.g. the view)
     * @param hintResId  hint text resource ID or {@code 0}
     * @param suffix     suffix that will be appended or {@code null}
     * @return  a hint and its suffix, or {@code null} if the text is empty
     */
    public static CharSequence createHintWithSuffix(final Context context, final int hintResId, final CharSequence suffix) {
        // Resource ID 0 means "no hint" and gives null without a resource lookup.
        return createHintWithSuffix(hintResId != 0 ? context.getText(hintResId) : null, suffix);
    }

    /**
     * Creates a hint with the default {@code "*"} suffix.
     *
     * @param hint         hint text or {@code null}
     * @param suffixAsterisk whether to append the suffix {@code "*"}
     * @return  a hint and its suffix, or {@code null} if the text is empty
     */
    public static CharSequence createHintWithSuffix(final CharSequence hint, final boolean suffixAsterisk) {
        // false gives a null suffix, so the hint is returned unchanged; an empty hint still
        // becomes null.
        return createHintWithSuffix(hint,
                suffixAsterisk ? HINT_SUFFIX_REQUIRED : null);
    }

    /**
     * Creates a hint with the default {@code "*"} suffix.
     *
     * @param context    context (e.g. the view)
     * @param hintResId  hint text resource ID or {@code 0}
     * @param suffixAsterisk whether to append the suffix {@code "*"}
     * @return  a hint and its suffix, or {@code null} if the text is empty
     */
    public static CharSequence createHintWithSuffix(final Context context, final int hintResId, final boolean suffixAsterisk) {
        return createHintWithSuffix(context, hintResId,
                suffixAsterisk ? HINT_SUFFIX_REQUIRED : null);
    }

}
