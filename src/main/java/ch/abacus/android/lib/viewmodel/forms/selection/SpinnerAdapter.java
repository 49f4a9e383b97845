package ch.abacus.android.lib.viewmodel.forms.selection;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Adapter for the spinner component. The spinner value can be different to its input.
 */
public class SpinnerAdapter<T> extends BasicComponentAdapter<Spinner, T, T> implements
        AdapterView.OnItemSelectedListener {

    /**
     * Creates a spinner component adapter, which converts component value and input with the specified converters. Also
     * provides methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public SpinnerAdapter(final Converter<T, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (component != null) {
            // The selected entry is taken from the spinner's inner adapter by position, not from
            // the clicked view.
            updateInput((T) component.getAdapter().getItem(position), true);
            finishInput();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // Losing the selection is reported as null input.
        updateInput(null, true);
        finishInput();
    }

    @Override
    protected void onAdapterAttached(final Spinner component) {
        component.setOnItemSelectedListener(this);
    }

    @Override
    protected void onAdapterDetached(final Spinner component) {
        component.setOnItemSelectedListener(null);
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        // Not supported
    }

    @Override
    protected void onInputSet(final T input, final boolean updateValue) {
        if (component != null) {
            android.widget.SpinnerAdapter internalAdapter = component.getAdapter();
            if (internalAdapter != null) {
                // Defaults to the first entry, so a null or unmatched input selects position 0
                // instead of clearing it.
                int index = 0;
                if (input != null) {
                    for (int i = 0; i < internalAdapter.getCount(); i++) {
                        final T data = (T) internalAdapter.getItem(i);
                        // Entries are matched with the converter's compareB, not equals; the first
                        // match wins.
                        if (getConverter().compareB(data, input) == 0) {
                            index = i;
                            break;
                        }
                    }
                }
                // setSelection is skipped on an empty list, because position 0 does not exist
                // there.
                if (internalAdapter.getCount() > 0) {
                    component.setSelection(index);
                }
            }
        }
    }

    @Override
    protected void onConverterChanged(final Converter<T, T> converter) {
        // Not used
    }

    @Override
    protected T getInput() {
        // Throws if no inner adapter is set, and may throw with nothing selected, since the
        // position is then -1.
        return (component != null) ? (T) component.getAdapter().getItem(component.getSelectedItemPosition()) : null;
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
