/*
 * Runtime field annotation that names a component; the data adapter created for that component is
 * injected into the annotated activity field.
 */
package ch.abacus.android.lib.viewmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Injects the data adapter created for a component into an activity field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindAdapter {

    int ofComponent();
}
