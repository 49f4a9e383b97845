package ch.abacus.android.lib.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to determine the content view of an activity implicitly.
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface InjectContent {
    /**
     * Layout resource id used as the activity's content view; retained at runtime so it can be
     * read by reflection.
     */
    int value();
}
