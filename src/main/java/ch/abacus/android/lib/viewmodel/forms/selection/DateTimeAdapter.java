/*
 * Binds an AbstractDateTimeView to a typed form value, converting between the view's Date and T
 * with the given converter. Attaching registers the adapter as the view's date-time listener, and
 * detaching removes it. When the picker dialog finishes, the view's date goes into the base class
 * as new input. Input set from the model is written back with setDate, validation errors are shown
 * on the view, and editability maps to the view's enabled state.
 */
package ch.abacus.android.lib.viewmodel.forms.selection;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.AbstractDateTimeView;

import java.util.Date;
import java.util.Set;

public class DateTimeAdapter<T> extends BasicComponentAdapter<AbstractDateTimeView, Date, T> implements
        AbstractDateTimeView.OnDateTimeChangedListener {
    /**
     * Creates a component adapter, which converts component value and input with the specified converters. Also provides
     * methods for serializing and deserializing values with specified {@link Serializer}.
     *
     * @param converter  Converter to convert between input and value.
     * @param serializer Serializer to serialize and deserialize values.
     */
    public DateTimeAdapter(final Converter<Date, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onPickDialogFinished() {
        if (component != null) {
            // The date is read only once the picker dialog closes, and updateInput runs before
            // finishInput, the same order the other adapters use.
            updateInput(component.getDate(), true);
            finishInput();
        }
    }

    @Override
    protected void onAdapterAttached(final AbstractDateTimeView component) {
        component.setOnDateTimeChangedListener(this);
    }

    @Override
    protected void onAdapterDetached(final AbstractDateTimeView component) {
        // Passing null clears the listener, so a detached view no longer calls back into this
        // adapter.
        component.setOnDateTimeChangedListener(null);
    }

    @Override
    protected void onInputSet(final Date input, final boolean updateValue) {
        // The input goes to setDate unchanged, including null, and updateValue is ignored here.
        if (component != null) {
            component.setDate(input);
        }
    }

    @Override
    protected Date getInput() {
        // Without an attached view there is no input, so null is returned.
        return (component != null) ? component.getDate() : null;
    }

    @Override
    protected void onConverterChanged(final Converter<Date, T> converter) {
        // Not used
    }

    @Override
    protected void onErrorsChanged(final Set<ValidationError> errors) {
        if (component != null) {
            // All errors are merged into one string by createErrorString and shown through the
            // view's setError.
            component.setError(ValidationError.createErrorString(errors));
        }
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
