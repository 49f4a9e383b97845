package ch.abacus.android.lib.viewmodel.forms.selection;

import android.widget.RadioGroup;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Adapter for the {@link RadioGroup} component.
 */
public class RadioGroupAdapter<T> extends BasicComponentAdapter<RadioGroup, Integer, T> implements
        RadioGroup.OnCheckedChangeListener {

    /**
     * Creates a radio group component adapter, which converts component value and input with the specified converters.
     * Also provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public RadioGroupAdapter(final Converter<Integer, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
        // The checked view id is used as the input, and the converter maps it to T.
        updateInput(checkedId, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(final RadioGroup component) {
        component.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onAdapterDetached(final RadioGroup component) {
        component.setOnCheckedChangeListener(null);
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        // Not supported
    }

    @Override
    protected void onInputSet(final Integer input, boolean updateValue) {
        if (component != null) {
            if (input != null) {
                // The input must be a view id of a radio button in this group.
                component.check(input);
            } else {
                // Null input clears the selection instead of checking anything.
                component.clearCheck();
            }
        }
    }

    @Override
    protected Integer getInput() {
        // With no button checked, RadioGroup reports -1, so that value reaches the converter, not
        // null.
        return (component != null) ? component.getCheckedRadioButtonId() : null;
    }

    @Override
    protected void onConverterChanged(final Converter<Integer, T> converter) {
        // Not used
    }

    @Override
    public void onEditableSet(final boolean editable) {
        if (component != null) {
            component.setEnabled(editable);

            // Disabling the group alone does not disable its buttons, so each child is toggled as
            // well.
            for (int i = 0; i < component.getChildCount(); i++) {
                component.getChildAt(i).setEnabled(editable);
            }

        }
    }

    @Override
    public boolean isEditable() {
        return component != null && component.isEnabled();
    }
}
