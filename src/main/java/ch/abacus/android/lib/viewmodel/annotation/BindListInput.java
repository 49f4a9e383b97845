/*
 * Runtime field annotation that binds a field to a choice view. The view's data adapter comes from
 * a ProvidesAdapter method with the same component id. Unlike BindList, it also takes a
 * serializer, because the chosen value is input.
 */
package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPSerializer;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to a choice view (Spinner, ItemView, InputLayout around one) whose data adapter
 * a ProvidesAdapter method of the activity supplies.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindListInput {

    /**
     * Component id, matched against ProvidesAdapter.forComponent.
     */
    int component();

    Class<? extends Converter> converter() default NOOPConverter.class;

    Class<? extends Serializer> serializer() default NOOPSerializer.class;
}
