/*
 * Runtime field annotation that binds a field to a list view. The list's data adapter comes from a
 * ProvidesAdapter method with the same component id.
 */
package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to a list view (RecyclerView, InputLayout around one) whose data adapter a
 * ProvidesAdapter method of the activity supplies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindList {

    /**
     * Component id, matched against ProvidesAdapter.forComponent.
     */
    int component();

    Class<? extends Converter> converter() default NOOPConverter.class;
}
