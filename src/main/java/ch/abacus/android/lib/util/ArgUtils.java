package ch.abacus.android.lib.util;

import java.lang.reflect.Array;

public class ArgUtils {

	/**
	 * Type safe concat.
	 *
	 * @param clazz     class of the array component type
	 * @param arg       first element
	 * @param others    other elements
	 * @param <T>
	 * @return          new array
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] concat(Class<T> clazz, T arg, T[] others) {
		// A null others yields two slots, arg and null; an empty others yields one slot holding
		// only arg.
		T[] result;
		if(others != null) {
			result = (T[]) Array.newInstance(clazz, others.length + 1);
			result[0] = arg;
			System.arraycopy(others, 0, result, 1, others.length);
		}
		else {
			result = (T[]) Array.newInstance(clazz, 2);
			result[0] = arg;
			result[1] = null;
		}
		return result;
	}

}
