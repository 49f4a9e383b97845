/*
 * Runtime method annotation that links a public activity method to the component id whose data
 * adapter it returns.
 */
package ch.abacus.android.lib.viewmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public activity method returning the data adapter for a component.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ProvidesAdapter {

    int forComponent();
}
