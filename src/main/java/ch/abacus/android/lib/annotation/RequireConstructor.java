package ch.abacus.android.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation assuring a type class to have a constructor with the passed
 * arguments.
 */
@Inherited
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface RequireConstructor {
	/**
	 * Sets the parameter types of the requested constructor.
	 * 
	 * @return the parameter types
	 */
	Class<?>[] params() default {};

	/**
	 * Sets the minimum accessibility requirement for the constructor.
	 * 
	 * @return the accessibility
	 */
	Accessibility access() default Accessibility.PUBLIC;

	/**
	 * Sets the assignability requirement for the first parameter type.
	 * 
	 * @return the assignability
	 */
	Assignability assignability() default Assignability.SAME_TYPE_AS;
}
