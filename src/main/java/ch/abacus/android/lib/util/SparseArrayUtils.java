package ch.abacus.android.lib.util;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import androidx.collection.SparseArrayCompat;

public class SparseArrayUtils {
	/**
	 * Returns the larger of the given key and the highest key in the array (-1 if the array is empty).
	 *
	 * @param keys
	 * @param key
	 * @param <E>
	 * @return
	 */
	public static <E> int getFreeKey(SparseArray<E> keys, int key) {
		// Despite the name, the result may already be a used key; callers must add one for an
		// unused key.
		return Math.max(key, keys.size() > 0 ? keys.keyAt(keys.size() - 1) : -1);
	}

	/**
	 * Returns the larger of the given key and the highest key in the array (-1 if the array is empty).
	 * @param keys
	 * @param key
	 * @return
	 */
	public static int getFreeKey(SparseIntArray keys, int key) {
		return Math.max(key, keys.size() > 0 ? keys.keyAt(keys.size() - 1) : -1);
	}

	/**
	 * Binary search over the keys of the SparseArray for the lower bound of the given key.
	 *
	 * @param keys
	 * @param key
	 * @param <E>
	 * @return the key matching key or, if not present, the next lower key, or -1 if there is none
	 */
	public static <E> int getLowerBound(SparseArray<E> keys, int key) {
		// Use a binary search to find the matching key or the lower bound.
		int low = 0;
		int high = keys.size() - 1;
		int result = -1;
		while (low <= high) {
			// Unsigned shift keeps the midpoint correct even if low + high overflows int.
			int mid = (low + high) >>> 1;
			int comp = keys.keyAt(mid);
			if (comp < key) {
				low = mid + 1;
				// Best candidate so far: the largest key seen that is below the search key.
				result = comp;
			} else if (comp > key) {
				high = mid - 1;
			} else {
				result = comp;
				break;
			}
		}
		return result;
	}

	/**
	 * Binary search over the keys of the SparseArrayCompat for the index of the lower bound of the given key.
	 *
	 * @param keys
	 * @param key
	 * @param <E>
	 * @return the index of the key matching key or, if not present, of the next lower key, or -1 if there is none
	 */
	public static <E> int getLowerBoundIndex(SparseArrayCompat<E> keys, int key) {
		// Use a binary search to find the index of the matching key or the lower bound.
		int low = 0;
		int high = keys.size() - 1;
		int result = -1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			int comp = keys.keyAt(mid);
			if (comp < key) {
				low = mid + 1;
				// Same search as getLowerBound but returns the position rather than the key.
				result = mid;
			} else if (comp > key) {
				high = mid - 1;
			} else {
				result = mid;
				break;
			}
		}
		return result;
	}

	public static int[] booleanToIntArray(SparseBooleanArray boolArray) {
		// Flattens to key, value pairs: keys {3, 7} with values {true, false} give [3, 1, 7, 0].
		int[] array = new int[boolArray.size() * 2];
		for (int i = 0, length = boolArray.size(); i < length; i++) {
			array[i * 2] = boolArray.keyAt(i);
			array[i * 2 + 1] = boolArray.valueAt(i) ? 1 : 0;
		}
		return array;
	}

	public static SparseBooleanArray booleanFromIntArray(int[] boolArray) {
		SparseBooleanArray outArray = new SparseBooleanArray();
		// Reads key, value pairs; an odd trailing element is ignored and any non-zero value means
		// true.
		for (int i = 0, length = boolArray.length / 2; i < length; i++) {
			int key = boolArray[i * 2];
			boolean value = boolArray[i * 2 + 1] == 0 ? false : true;
			// append assumes ascending keys, as written by booleanToIntArray.
			outArray.append(key, value);
		}
		return outArray;
	}

	public static int[] toIntArray(SparseIntArray intArray) {
		// Flattens to key, value pairs, e.g. {2: 5} gives [2, 5].
		int[] array = new int[intArray.size() * 2];
		for (int i = 0, length = intArray.size(); i < length; i++) {
			array[i * 2] = intArray.keyAt(i);
			array[i * 2 + 1] = intArray.valueAt(i);
		}
		return array;
	}

	public static SparseIntArray fromIntArray(int[] intArray) {
		SparseIntArray outArray = new SparseIntArray();
		for (int i = 0, length = intArray.length / 2; i < length; i++) {
			int key = intArray[i * 2];
			int value = intArray[i * 2 + 1];
			outArray.append(key, value);
		}
		return outArray;
	}

	/**
	 * Matches by equals, not identity, unlike SparseArray.indexOfValue; null finds the first null
	 * value.
	 */
	public static <E> int indexOfValue(SparseArray<E> array, E value) {
		for (int i = 0; i < array.size(); i++) {
			E v = array.valueAt(i);
			if (v == null && value == null) {
				return i;
			}
			if (v != null && value != null && v.equals(value)) {
				return i;
			}
		}
		return -1;
	}

	public static <E> int indexOfValue(SparseArrayCompat<E> array, E value) {
		for (int i = 0; i < array.size(); i++) {
			E v = array.valueAt(i);
			if (v == null && value == null) {
				return i;
			}
			if (v != null && value != null && v.equals(value)) {
				return i;
			}
		}
		return -1;
	}
}
