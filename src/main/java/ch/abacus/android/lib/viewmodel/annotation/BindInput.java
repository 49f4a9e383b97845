/*
 * Runtime field annotation that binds a field to an input view. It optionally names the converter,
 * the serializer and an explicit component adapter. Each of these has a default so that only the
 * component id is required.
 */
package ch.abacus.android.lib.viewmodel.annotation;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.conversion.NOOPSerializer;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to an input view (EditText, TextView, CompoundButton, Switch, RadioGroup,
 * InputLayout, TextInputLayout, date/time view).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindInput {

    /**
     * Id of the view the field is bound to.
     */
    int component();

    /**
     * The default NOOPConverter passes values through unchanged, so the field type must match what
     * the view holds.
     */
    Class<? extends Converter> converter() default NOOPConverter.class;

    Class<? extends Serializer> serializer() default NOOPSerializer.class;

    /**
     * An explicit adapter class with a public (Converter, Serializer) constructor; None picks one by
     * view type.
     */
    Class<? extends ComponentAdapter> componentAdapter() default ComponentAdapter.None.class;
}
