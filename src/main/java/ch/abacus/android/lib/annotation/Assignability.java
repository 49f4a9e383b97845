package ch.abacus.android.lib.annotation;

/**
 * An enumeration describing how a class is assignable.
 */
public enum Assignability {
	/**
	 * Indicates that the annotated element must be the same type as specified.
	 */
	SAME_TYPE_AS,
	/**
	 * Indicates that an instance of the annotated element must be assignable to an
	 * instance of the specified type.
	 */
	ASSIGNABLE_TO,
	/**
	 * Indicates that the annotated element must be a sub type of the specified
	 * type.
	 */
	SUBTYPE_OF
}
