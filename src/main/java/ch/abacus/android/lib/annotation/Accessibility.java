package ch.abacus.android.lib.annotation;

/**
 * An enumeration describing the accessibility of an element.
 */
public enum Accessibility {
	/**
	 * Indicates that the field or constructor is accessible from anywhere.
	 */
	PUBLIC,
	/**
	 * Indicates that the field or constructor is accessible in the same package.
	 */
	DEFAULT,
	/**
	 * Indicates that the field or constructor is accessible from a sub class or the
	 * same package.
	 */
	PROTECTED,
	/**
	 * Indicates that the field or constructor is accessible from within the
	 * constructor's class.
	 */
	PRIVATE
}
