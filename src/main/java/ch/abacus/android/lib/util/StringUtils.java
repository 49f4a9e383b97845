/*
 * Null, empty and blank tests, and a join that writes each item through a caller-supplied appender
 * instead of toString.
 */
package ch.abacus.android.lib.util;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Appends one item to a builder.
     *
     * @param <T> item type
     */
    public interface Appender<T> {
        void append(StringBuilder builder, T item);
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isNullOrBlank(String value) {
        // trim strips only characters up to U+0020, so a string of non-breaking spaces does not
        // count as blank.
        return value == null || value.trim().isEmpty();
    }

    /**
     * Appends the items to the builder, separated by separator, each written by the appender.
     */
    public static <T> void implode(StringBuilder builder, Iterable<? extends T> items, CharSequence separator,
                                   Appender<? super T> appender) {
        // The flag puts the separator only between items: a, b and c joined with ", " give "a, b,
        // c", and no items append nothing.
        boolean first = true;
        for (T item : items) {
            if (!first) {
                builder.append(separator);
            }
            first = false;
            appender.append(builder, item);
        }
    }

    public static <T> CharSequence implodeToCharSequence(Iterable<? extends T> items, CharSequence separator,
                                                         Appender<? super T> appender) {
        StringBuilder builder = new StringBuilder();
        implode(builder, items, separator, appender);
        // The builder itself is returned, so the result is mutable and is not a String.
        return builder;
    }
}
