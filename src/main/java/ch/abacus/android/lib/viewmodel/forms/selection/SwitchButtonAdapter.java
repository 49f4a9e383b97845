package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.CompoundButton;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.Switch;

import java.util.Set;

/**
 * Adapter for the {@link Switch} component.
 */
public class SwitchButtonAdapter extends BasicComponentAdapter<Switch, Boolean, Boolean> implements
        Switch.OnCheckedChangeListener {

    /**
     * Creates a switch button checkbox component adapter, which converts component value and input with the specified
     * converters. Also provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public SwitchButtonAdapter(final Converter<Boolean, Boolean> converter,
                               final Serializer<Boolean, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(final CompoundButton checkBox, final boolean checked) {
        // Every toggle immediately updates and finishes the input.
        updateInput(checked, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(final Switch component) {
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(final Switch component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        // Not supported
    }

    @Override
    protected void onInputSet(final Boolean input, boolean updateValue) {
        if (component != null) {
            if (input != null) {
                // A null input is shown as off, so reading it back yields false.
                component.setValue(input);
            } else {
                component.setValue(false);
            }
        }
    }

    @Override
    protected Boolean getInput() {
        return (component != null) ? component.getValue() : null;
    }

    @Override
    protected void onConverterChanged(final Converter<Boolean, Boolean> converter) {
        // Not used
    }

    @Override
    public void onEditableSet(final boolean editable) {
        if (component != null) {
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        return component != null && component.isEnabled();
    }
}
