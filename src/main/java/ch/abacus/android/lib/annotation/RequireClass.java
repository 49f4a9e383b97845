package ch.abacus.android.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation assuring a type class to be accessible within the specified range.
 */
@Inherited
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface RequireClass {
	/**
	 * Sets the minimum accessibility requirement for the class.
	 * 
	 * @return the accessibility
	 */
	Accessibility access() default Accessibility.PUBLIC;
}
