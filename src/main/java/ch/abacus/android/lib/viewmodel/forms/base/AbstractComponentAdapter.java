/*
 * Binds a view component to a typed value. Input from the view is turned into a value of type T by
 * the converter, stored through the subclass's getComponentValue/setComponentValue pair, and
 * compared with the initial value to detect changes. The value is also turned back into input by
 * convertBack for display. One int field packs edit flags, an editable flag and a requested
 * visibility, and updateComponentState pushes those bits to the attached view. A notifying edit
 * opens a change session (onChangesStarted, onChange) that finishInput closes with
 * onChangesFinished, and an optional runnable posted on the view reports onDelayedChange.
 */
package ch.abacus.android.lib.viewmodel.forms.base;

import android.view.View;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.forms.ComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Default implementation for a component adapter.
 */
public abstract class AbstractComponentAdapter<Component extends View, InputType, T> implements ComponentAdapter<Component, InputType, T> {

    private static final String TAG = AbstractComponentAdapter.class.getName();

    /**
     * Errors from the latest convert or convertBack call; cleared before each conversion and on
     * attach, and listed first in the merged error set.
     */
    private final Set<ValidationError> conversionErrors = new LinkedHashSet<>();

    /**
     * Errors supplied through setErrors; kept until the next setErrors call and merged after the
     * conversion errors.
     */
    private final Set<ValidationError> validationErrors = new LinkedHashSet<>();

    protected Component component;
    protected CharSequence hint;
    private final Serializer<T, Object> serializer;

    private Converter<InputType, T> converter;

    protected ChangeListener<T> changeListener;

    /**
     * Created on first use and then reused; each update removes the pending post before possibly
     * posting again, so only the last update within the delay fires.
     */
    protected Runnable delayedNotification;
    /**
     * Delay in milliseconds before NotificationRunnable runs after a notifying update; a negative
     * value, the default, posts nothing.
     */
    private long autoNotificationDelay = -1L;

    /**
     * True from the first notifying change of a session until finishInput or reset, so
     * onChangesStarted is sent once per session.
     */
    private boolean finishPending = false;

    /**
     * Re-entrancy guard: while refresh or updateInput is writing to the view, a nested refresh or
     * updateInput does nothing.
     */
    protected boolean updating = false;

    /**
     * Bit field: 0x1 and 0x2 are set by a user edit and cleared by resetState, and 0x2 is also
     * cleared when code sets a different value; 0x4 is editable; bits 0xf0 hold the requested
     * visibility (0x10 visible, 0x20 invisible, 0x40 gone).
     */
    protected int state = 0x0;
    protected boolean nullable = true;

    public AbstractComponentAdapter(
            Converter<InputType, T> converter,
            Serializer<T, Object> serializer) {
        this.converter = converter;
        this.serializer = serializer;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(final int newState) {
        // Only a real change reaches updateComponentState, so repeating the same state leaves the
        // view alone.
        if (state != newState) {
            state = newState;
            updateComponentState(state);
        }
    }

    public void setStateFlags(final int flags, final boolean enable) {
        // Example: with state 0x14, setStateFlags(0x4, false) gives 0x10 and setStateFlags(0x1,
        // true) gives 0x15.
        setState(enable ? state | flags : state & ~flags);
    }

    @Override
    public void setEditable(final boolean editable) {
        setStateFlags(0x4, editable);
    }

    @Override
    public void setVisibility(final int visibility) {
        // the visibility request is kept in the bits 0xf0 of the state
        state = state & ~0xf0;
        // Any other value leaves the visibility bits cleared, so later state updates stop forcing
        // a visibility.
        switch (visibility) {
            case View.VISIBLE:
                state = state | 0x10;
                break;
            case View.INVISIBLE:
                state = state | 0x20;
                break;
            case View.GONE:
                state = state | 0x40;
                break;
            default:
                break;
        }
        // The state is written directly rather than through setState, so the editable flag is not
        // re-applied here.
        if (component != null && visibility >= 0) {
            component.setVisibility(visibility);
        }
    }

    @Override
    public boolean isActive() {
        // Without a view the adapter counts as active; with a view it is active only while the
        // view is shown, and getCurrentValue returns null otherwise.
        return component == null || isShown();
    }

    @Override
    public void setChangeListener(ChangeListener<T> changeListener) {
        this.changeListener = changeListener;
    }

    public final void setNotificationDelay(final long autoNotificationDelay) {
        this.autoNotificationDelay = autoNotificationDelay;
    }

    @Override
    public final Converter<InputType, T> getConverter() {
        return converter;
    }

    @Override
    public final Serializer<T, Object> getSerializer() {
        return serializer;
    }

    @Override
    public final void setConverter(final Converter<InputType, T> converter) {
        // Identity check, so passing the same instance does nothing; the current converter must be
        // non-null because its type is read.
        if (converter != this.converter) {
            ConverterType oldType = this.converter.getType();
            ConverterType newType = converter.getType();
            this.converter = converter;
            onConverterChanged(this.converter);
            final T value;
            // With the same converter type the stored value is re-applied; a different type drops
            // it, so setCurrentValue falls back to the default value if one is set.
            if (oldType == newType) {
                value = getComponentValue();
            } else {
                // when the converter changes to a different type, we reset the value
                value = null;
            }
            // Not a user edit, so a differing value clears bit 0x2; notify lets the listener see
            // the switch, and finishInput refreshes the view.
            setCurrentValue(value, false, true);
        }
    }

    @Override
    public final T getCurrentValue() {
        return isActive() ? getComponentValue() : null;
    }

    @Override
    public void reset(final T value) {
        resetState(value);
        // Drops any open change session without calling onChangesFinished.
        finishPending = false;
        // Order: explicit value, then initial value, then default; in BasicComponentAdapter the
        // initial value was just set to value, so a null value falls through to the default.
        setComponentValue(value != null
                ? value
                : getInitialValue() != null ? getInitialValue() : getDefaultValue());
        refresh();
    }

    @Override
    public void resetState(final T initialValue) {
        setInitialValue(initialValue);
        // clear the flags set by a user edit
        state = state & ~0x3;
    }

    @Override
    public final boolean hasChanged() {
        // Change detection uses the converter's comparison against the initial value.
        return !valuesEqual(getComponentValue(), getInitialValue());
    }

    @Override
    public final T getValue() {
        // Unlike getCurrentValue, this ignores whether the adapter is active and falls back to the
        // default value for null.
        return getComponentValue() != null ? getComponentValue() : getDefaultValue();
    }

    public final boolean isShown() {
        return component != null && component.isShown();
    }

    @Override
    public final void setCurrentValue(final T value, final boolean userEdit, final boolean notify) {
        // A null value becomes the default value if one exists; finishInput then closes any open
        // session and refreshes the view.
        updateCurrentValue(value, userEdit, true, notify);
        finishInput();
    }

    @Override
    public final boolean isNull() {
        return getComponentValue() == null;
    }

    @Override
    public final boolean isDefault() {
        // Uses plain null-safe equality rather than the converter comparison used by hasChanged.
        return Objects.nullSafeEquals(getComponentValue(), getDefaultValue());
    }

    @Override
    public final boolean isNullOrDefault() {
        return isNull() || isDefault();
    }

    @Override
    public void refresh() {
        if (component != null && !updating) {
            updating = true;
            try {
                conversionErrors.clear();
                // convertBack may add conversion errors; changed is false because the stored value
                // itself is not altered.
                final InputType input = converter.convertBack(
                        getComponentValue(), conversionErrors);
                onInputSet(input, false);
                callOnErrorsChanged();
            } finally {
                updating = false;
            }
        }
    }
    
    private void callOnErrorsChanged() {
        // Example: one conversion error and two validation errors give a set of at most three,
        // conversion first, with equal errors merged; with none, an empty set is sent so the
        // display can be cleared.
        final int size = conversionErrors.size() + validationErrors.size();
        if (size > 0) {
            final Set<ValidationError> errors = new LinkedHashSet<>(size);
            errors.addAll(conversionErrors);
            errors.addAll(validationErrors);
            onErrorsChanged(errors);
        } else {
            onErrorsChanged(Collections.<ValidationError>emptySet());
        }
    }

    @Override
    public void setErrors(Collection<ValidationError> errors) {
        validationErrors.clear();
        validationErrors.addAll(errors);
        callOnErrorsChanged();
    }

    @Override
    public final void attachTo(final Component component) {
        // Re-attaching the same view skips detach and attach but still re-applies the state below.
        if (component != this.component) {
            conversionErrors.clear();
            if (this.component != null) {
                // The old view is detached before the field is replaced, so subclasses still
                // receive it.
                onAdapterDetached(this.component);
            }
            this.component = component;
            if (this.component != null) {
                onAdapterAttached(this.component);
                // A new view is told the converter and then gets the stored value as input.
                onConverterChanged(converter);
                refresh();
            }
        }
        updateComponentState(state);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public final void setHint(final int hintResId) {
        final CharSequence hint;
        if (hintResId != 0) {
            // Resolves the text through the attached view's resources, so a non-zero id needs a
            // view; 0 clears the hint.
            hint = component.getResources().getText(hintResId);
        } else {
            hint = null;
        }
        setHint(hint);
    }

    @Override
    public final void setHint(final CharSequence hint) {
        this.hint = hint;
        onHintSet(hint);
    }

    @Override
    public final void setNullable(final boolean nullable) {
        this.nullable = nullable;
    }

    @Override
    public final boolean isNullable() {
        return nullable;
    }

    /**
     * Updates the component by a given input.
     *
     * @param input    input or {@code null}
     * @param userEdit {@code true} if the input was edited by the user, {@code false} otherwise
     */
    protected void updateInput(final InputType input, final boolean userEdit) {
        if (component != null && !updating) {
            updating = true;
            try {
                conversionErrors.clear();
                // Conversion errors land in conversionErrors and are reported with the validation
                // errors at the end.
                final T value = converter.convert(input, conversionErrors);
                // Notifies the listener and sets the edit flags according to userEdit.
                final boolean usedDefaultValue = updateCurrentValue(value, userEdit, true, true);
                // Only when a null result was replaced by the default value is the view rewritten,
                // with changed true; example: the user clears the field, convert gives null, the
                // default 0 is stored and its input is shown.
                if (usedDefaultValue) {
                    onInputSet(converter.convertBack(getComponentValue(), conversionErrors), usedDefaultValue);
                }
                callOnErrorsChanged();
            } finally {
                updating = false;
            }
        }
    }

    /**
     * Finishes the input. If changes are pending, the change listener is notified that the
     * changes are finished. The component is refreshed afterwards.
     */
    protected final void finishInput() {
        if (finishPending) {
            finishPending = false;
            if (component != null && delayedNotification != null) {
                // The finish event replaces any pending delayed notification.
                component.removeCallbacks(delayedNotification);
            }
            final T componentValue = getComponentValue();
            final boolean modified = !valuesEqual(componentValue, getInitialValue());
            if (changeListener != null) {
                changeListener.onChangesFinished(componentValue, modified);
            }
        }
        // Runs even when no session was open, so the view always shows the stored value
        // afterwards.
        refresh();
    }

    private boolean updateCurrentValue(T value, final boolean userEdit,
                                       final boolean updateInitialValue, final boolean notify) {
        boolean usedDefaultValue = false;
        //Consider usage of default value in case value to be set is null
        if (updateInitialValue && value == null && getDefaultValue() != null) {
            usedDefaultValue = true;
            value = getDefaultValue();
        }
        final T oldValue = getComponentValue();
        final boolean modified = !valuesEqual(oldValue, value);
        setComponentValue(value);
        if (modified) {
            if (userEdit) {
                state = state | 0x1 | 0x2;
            } else {
                // value set by the code and not by the user
                state = state & ~0x2;
            }
            boolean acceptedChange = false;
            if (notify) {
                // onChangesStarted receives the value from before the first change of a session;
                // later changes only get onChange.
                if (!finishPending) {
                    finishPending = true;
                    if (changeListener != null) {
                        changeListener.onChangesStarted(oldValue);
                    }
                }
                // Without a listener no change is accepted.
                acceptedChange = changeListener != null ? changeListener.onChange(value) : false;
            }
            // The accepted value becomes the new initial value and bits 0x3 are cleared, so
            // hasChanged turns false.
            if (acceptedChange) {
                // has changed and the value was accepted
                resetState(value);
            }
        }

        // Runs even when the value did not change. Example: delay 500 and edits at 0 and 300 ms
        // leave only the post from 300 ms, which runs at 800 ms.
        if (component != null) {
            if (delayedNotification != null) {
                component.removeCallbacks(delayedNotification);
            }
            if (notify && autoNotificationDelay >= 0) {
                if (delayedNotification == null) {
                    delayedNotification = new NotificationRunnable();
                }
                component.postDelayed(delayedNotification, autoNotificationDelay);
            }
        }

        return usedDefaultValue;
    }

    /**
     * Pushes bit 0x4 as editable and the visibility bits; without a view nothing happens, and
     * attachTo calls this again so a later view catches up.
     */
    private void updateComponentState(final int state) {
        if (component != null) {
            onEditableSet((state & 0x4) == 0x4);
            // With no visibility bits set, the view's own visibility is kept.
            switch (state & 0xf0) {
                case 0x10:
                    component.setVisibility(View.VISIBLE);
                    break;
                case 0x20:
                    component.setVisibility(View.INVISIBLE);
                    break;
                case 0x40:
                    component.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Gets the value of the component.
     * @return value of the component
     */
    protected abstract T getComponentValue();

    /**
     * Sets the value of the component.
     * @param value  value to set.
     */
    protected abstract void setComponentValue(T value);

    /**
     * Gets the input of the component.
     * @return input of the component
     */
    protected abstract InputType getInput();

    private boolean valuesEqual(final T first, final T second) {
        // Two values count as equal when compareB returns 0.
        return converter.compareB(first, second) == 0;
    }

    /**
     * Callback method for when the component got attached.
     */
    protected abstract void onAdapterAttached(Component component);

    /**
     * Callback method for when the component got detached.
     */
    protected abstract void onAdapterDetached(Component component);

    /**
     * Callback method for when the editable state should be set.
     */
    protected abstract void onEditableSet(boolean editable);

    /**
     * Callback method for when the input should be set.
     */
    protected abstract void onInputSet(InputType input, boolean changed);

    /**
     * Callback method for when the hint should be set.
     */
    protected void onHintSet(CharSequence hint) {
        // do nothing by default
    }

    /**
     * Callback method for when the converter changed.
     */
    protected abstract void onConverterChanged(Converter<InputType, T> converter);

    /**
     * Callback method for when the errors changed.
     */
    protected abstract void onErrorsChanged(Set<ValidationError> errors);

    /**
     * Posted on the view by updateCurrentValue to report a change after the configured delay.
     */
    private class NotificationRunnable implements Runnable {

        @Override
        public void run() {
            // Acts only if the value still differs from the initial value and the view is in a
            // window; a missing listener counts as acceptance, unlike onChange.
            if (hasChanged() && component != null && component.isAttachedToWindow()) {
                final T componentValue = getComponentValue();
                final boolean acceptChange = changeListener != null
                        ? changeListener.onDelayedChange(componentValue) : true;
                if (acceptChange) {
                    // has changed and the value was accepted
                    resetState(getComponentValue());
                }
            }
        }
    }

}
