package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.CompoundButton;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Adapter for the {@link CompoundButton} component.
 */
public class CompoundButtonAdapter extends BasicComponentAdapter<CompoundButton, Boolean, Boolean> implements
        CompoundButton.OnCheckedChangeListener {
    /**
     * Creates a compound button checkbox component adapter, which converts component value and input with the specified
     * converters. Also provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public CompoundButtonAdapter(final Converter<Boolean, Boolean> converter,
                               final Serializer<Boolean, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(final CompoundButton checkBox, final boolean checked) {
        // Each user toggle is pushed as input and finished at once, so there is no pending edit
        // state.
        updateInput(checked, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(final CompoundButton component) {
        // Attaching registers this adapter as the only checked listener; detaching clears it so a
        // detached view no longer feeds input.
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(final CompoundButton component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        // Not supported
    }

    @Override
    protected void onInputSet(final Boolean input, final boolean updateValue) {
        if (component != null) {
            if (input != null) {
                component.setChecked(input);
            } else {
                // A null input is shown as unchecked, so reading it back yields false, not null.
                component.setChecked(false);
            }
        }
    }

    @Override
    protected Boolean getInput() {
        // Null only when no view is attached; otherwise the checked state is always a non-null
        // Boolean.
        return (component != null) ? component.isChecked() : null;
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
