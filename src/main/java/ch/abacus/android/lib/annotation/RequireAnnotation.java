package ch.abacus.android.lib.annotation;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation assuring a class to be annotated by another annotation.
 */
@Inherited
@Retention(RetentionPolicy.CLASS)
@Target({ ElementType.TYPE })
public @interface RequireAnnotation {
	/**
	 * Annotation class annotating the type class.
	 * 
	 * @return the required annotation
	 */
	Class<? extends Annotation> value();
}
