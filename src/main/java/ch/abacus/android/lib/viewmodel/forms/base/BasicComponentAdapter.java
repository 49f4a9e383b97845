/*
 * Keeps the current, initial and default values in plain fields, giving AbstractComponentAdapter
 * the storage it reads and writes, so subclasses only handle the view and its input.
 */
package ch.abacus.android.lib.viewmodel.forms.base;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;

/**
 * Base class for component adapters with value type {@code T} that stores the component value
 * in the adapter.
 */
public abstract class BasicComponentAdapter<Component extends View, InputType, T> extends AbstractComponentAdapter<Component, InputType, T> {

    /**
     * Stored here whether or not a view is attached, so it survives detach and is pushed to the
     * next view on attach.
     */
    private T componentValue;
    /**
     * Baseline for hasChanged; set by resetState, including when a listener accepts a change.
     */
    private T initialValue;
    /**
     * Replaces null values being set; null means no fallback.
     */
    private T defaultValue;

    public BasicComponentAdapter(
            final Converter<InputType, T> converter,
            final Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public final T getInitialValue() {
        return initialValue;
    }

    @Override
    public final void setInitialValue(final T initialValue) {
        this.initialValue = initialValue;
    }

    @Override
    public final T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public final void setDefaultValue(final T defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected T getComponentValue() {
        return componentValue;
    }

    @Override
    protected void setComponentValue(final T componentValue) {
        this.componentValue = componentValue;
    }
}
