/*
 * Null-tolerant equality and ordering helpers. Each comparison ranks null after any non-null
 * value, and treats identical references, including two nulls, as equal.
 */
package ch.abacus.android.lib.util;

import java.util.Comparator;

public class Objects {

	public static boolean nullSafeEquals(Object o1, Object o2) {
		if (o1 == o2) {
			return true;
		} else {
			return o1 != null && o2 != null && o1.equals(o2);
		}
	}

	public static <T> int nullSafeCompare(Comparator<T> comparator, T o1, T o2) {
		if (o1 == o2) {
			return 0;
		} else if (o1 != null && o2 != null) {
			// Without a comparator, unequal non-null values give -1, so swapping the arguments
			// still yields -1.
			return comparator != null ? comparator.compare(o1, o2) : o1.equals(o2) ? 0 : -1;
		} else {
			// For example, (null, "a") gives 1, which places null last.
			return o1 == null ? 1 : -1;
		}
	}

	public static <T extends Comparable<T>> int nullSafeCompare(T o1, T o2) {
		if (o1 == o2) {
			return 0;
		} else if (o1 != null && o2 != null) {
			return o1.compareTo(o2);
		} else {
			return o1 == null ? 1 : -1;
		}
	}

	public static <T> int nullSafeStringRepresentationCompare(T o1, T o2) {
		if (o1 == o2) {
			return 0;
		}
		else if (o1 != null && o2 != null) {
			// Compares by text, so 10 sorts before 9 because "10" is less than "9".
			return o1.toString().compareTo(o2.toString());
		} else {
			return o1 == null ? 1 : -1;
		}
	}

}
