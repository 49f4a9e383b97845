/*
 * Wraps a labelled input container around an inner adapter that handles the actual input view.
 * Value, state, converter and listener calls are forwarded unchanged to the inner adapter, while
 * visibility, errors and the hint are applied to the container. attachTo must run first, since it
 * stores the container and attaches the inner adapter to the container's input view. The hint and
 * nullability are kept here so the container's hint can be rebuilt whenever either one changes.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.forms.base.ComponentUtils;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.InputLayout;

import java.util.Collection;
import java.util.Objects;

/**
 * Adapter for {@link InputLayout} widgets.
 */
public class InputLayoutAdapter<T, InputType> implements ComponentAdapter<InputLayout, InputType, T> {

    private InputLayout inputLayout;
    /**
     * Adapter bound to the container's input view. It is cast to View in the constructor, and
     * attachTo sets it to null when the container holds no input view.
     */
    private ComponentAdapter<View, InputType, T> componentAdapter;
    private CharSequence hint;
    /**
     * Starts true, matching a hint with no required marker. setNullable forwards only real
     * changes, so a first setNullable(true) never reaches the inner adapter.
     */
    private boolean nullable = true;

    public InputLayoutAdapter(ComponentAdapter<? extends View, InputType, T> componentAdapter) {
        // Generic types are erased, so this cast is not checked at run time. It lets attachTo hand
        // over whatever View the container returns.
        @SuppressWarnings("unchecked")
        ComponentAdapter<View, InputType, T> castComponentAdapter = (ComponentAdapter<View, InputType, T>) componentAdapter;
        this.componentAdapter = castComponentAdapter;
    }

    @Override
    public int getState() {
        return componentAdapter.getState();
    }

    @Override
    public void setState(int initialState) {
        componentAdapter.setState(initialState);
    }

    @Override
    public void setChangeListener(ComponentAdapter.ChangeListener<T> listener) {
        componentAdapter.setChangeListener(listener);
    }

    @Override
    public T getInitialValue() {
        return componentAdapter.getInitialValue();
    }

    @Override
    public void setInitialValue(T initialValue) {
        componentAdapter.setInitialValue(initialValue);
    }

    @Override
    public T getDefaultValue() {
        return componentAdapter.getDefaultValue();
    }

    @Override
    public void setDefaultValue(T defaultValue) {
        componentAdapter.setDefaultValue(defaultValue);
    }

    @Override
    public T getCurrentValue() {
        return componentAdapter.getCurrentValue();
    }

    @Override
    public void setCurrentValue(T currentValue, boolean initial, boolean fromInitialOrDefault) {
        componentAdapter.setCurrentValue(currentValue, initial, fromInitialOrDefault);
    }

    @Override
    public T getValue() {
        return componentAdapter.getValue();
    }

    @Override
    public void reset(T value) {
        componentAdapter.reset(value);
    }

    @Override
    public void resetState(T value) {
        componentAdapter.resetState(value);
    }

    @Override
    public void setEditable(boolean editable) {
        componentAdapter.setEditable(editable);
    }

    @Override
    public void setVisibility(int visibility) {
        // Acts on the container rather than on the inner input view.
        inputLayout.setVisibility(visibility);
    }

    @Override
    public boolean isActive() {
        return componentAdapter.isActive();
    }

    @Override
    public boolean isEditable() {
        return componentAdapter.isEditable();
    }

    @Override
    public boolean hasChanged() {
        return componentAdapter.hasChanged();
    }

    @Override
    public void setNullable(boolean isNullable) {
        if (isNullable != nullable) {
            nullable = isNullable;
            componentAdapter.setNullable(isNullable);
            updateHint();
        }
    }

    @Override
    public boolean isNullable() {
        // Read back from the inner adapter, not from the local flag used to build the hint.
        return componentAdapter.isNullable();
    }

    @Override
    public boolean isNull() {
        return componentAdapter.isNull();
    }

    @Override
    public boolean isDefault() {
        return componentAdapter.isDefault();
    }

    @Override
    public boolean isNullOrDefault() {
        return componentAdapter.isNullOrDefault();
    }

    @Override
    public void attachTo(InputLayout inputLayout) {
        this.inputLayout = inputLayout;
        if (inputLayout.getInputView() != null) {
            componentAdapter.attachTo(this.inputLayout.getInputView());
        } else {
            componentAdapter = null;
        }
        // Applies any hint or nullability set before attaching, since updateHint does nothing
        // while the container is unset.
        updateHint();
    }

    @Override
    public View getComponent() {
        return inputLayout;
    }

    @Override
    public void refresh() {
        componentAdapter.refresh();
    }

    @Override
    public void setConverter(Converter<InputType, T> converter) {
        componentAdapter.setConverter(converter);
    }

    @Override
    public Converter<InputType, T> getConverter() {
        return componentAdapter.getConverter();
    }

    @Override
    public Serializer<T, Object> getSerializer() {
        return componentAdapter.getSerializer();
    }

    @Override
    public void setHint(int hintResId) {
        // A resource id of 0 clears the hint. Any other id is resolved through the inner view's
        // context, so the adapter must already be attached.
        setHint(hintResId != 0 ? componentAdapter.getComponent().getContext().getText(hintResId) : null);
    }

    @Override
    public void setHint(CharSequence hint) {
        // Skips the container update when the hint is unchanged, including null to null.
        if (!Objects.equals(this.hint, hint)) {
            this.hint = hint;
            updateHint();
        }
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        // Errors are shown on the container, not on the inner input view.
        inputLayout.setError(ValidationError.createErrorText(errors));
    }

    private void updateHint() {
        if (inputLayout != null) {
            // The second argument is true when the field is not nullable, so the hint is rebuilt
            // from both the text and the required state.
            inputLayout.setHint(ComponentUtils.createHintWithSuffix(hint, !nullable));
        }
    }

}
