package ch.abacus.android.lib.viewmodel.forms;

import android.view.View;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.message.LogMessage;

import java.util.Collection;

/**
 * Binds a view component to a viewmodel value of type T, converting through InputType.
 */
public interface ComponentAdapter<Component, InputType, T> {

    // @formatter:off
    public static interface None extends ComponentAdapter { }
    // @formatter:on

    static interface ChangeListener<T2> {

        /**
         * This is called by the component adapter to propagate a value change
         * to the viewmodel. This method is called directly after the user has
         * edited the input.
         */
        boolean onChange(T2 value);

        /**
         * This is called by the adapter to propagate a delayed value change to
         * the viewmodel.
         */
        boolean onDelayedChange(T2 value);

        /**
         * Invoked when changing (editing) the value starts
         * 
         * @param value
         */
        void onChangesStarted(T2 value);

        /**
         * Invoked when changing (editing) the value is finished. The
         * parameter retainFocus may provide a hint if the current element is
         * supposed to retain focus
         * 
         * @param retainFocus
         */
        void onChangesFinished(T2 value, boolean retainFocus);

        /**
         * Any message that occurred while editing and should be shown to the user
         * 
         * @param level the level of the message
         * @param title Title of the message (if applicable)
         * @param message the message to show
         */
        void onMessage(LogMessage.Level level, CharSequence title, CharSequence message);
    }

    // @formatter:off
    public static final int STATE_MODIFIED_BY_USER = 1;
    /**
     * State flags are bit positions combined into one int returned by getState.
     */
    public static final int STATE_LAST_MODIFIED_BY_USER = 1 << 1;
    public static final int STATE_EDITABLE = 1 << 2;
    // bit 3 is reserved for other state flags

    public static final int STATE_VISIBLE = 1 << 4;
    /**
     * Visibility flags lie in bits 4 to 6 and are selected with STATE_MASK_VISIBILITY; bit 7 is
     * inside the mask but has no named flag.
     */
    public static final int STATE_INVISIBLE = 1 << 5;
    public static final int STATE_GONE = 1 << 6;

    // covers bits 4 to 7
    public static final int STATE_MASK_VISIBILITY = 0xF0;
    // @formatter:on

    int getState();

    void setState(final int state);

    /**
     * Sets the state to the normal state just like the constructor does.
     */
    void resetState(T defaultValue);

    void setVisibility(final int visibility);

    Converter<InputType, T> getConverter();

    void setConverter(final Converter<InputType, T> converter);

    Serializer<T, Object> getSerializer();

    /**
     * Attach this adapter to the presenter defined by component.
     */
    void attachTo(Component component);

    T getDefaultValue();

    void setDefaultValue(T value);

    /**
     * Restore the default (empty) value for this component
     */
    void reset(T defaultValue);

    void setHint(CharSequence hint);

    /*
     * this returns the CHANGED VALUE of the component, i.e. the event for the
     * way to the viewmodel
     */
    T getValue();

    /*
     * this returns the CURRENT VALUE of the component, i.e. the value that is
     * currently owned by either (a) user input (b) reset or (c) model
     */
    T getCurrentValue();

    /**
     * set the current value owned by either (a) user input (b) reset or (c) model
     */
    void setCurrentValue(final T value, boolean updateView, boolean isModelValue);

    boolean hasChanged();

    T getInitialValue();

    void setInitialValue(final T value);

    void setChangeListener(final ChangeListener<T> changeListener);

    void setEditable(final boolean editable);

    boolean isEditable();

    void setNullable(final boolean nullable);

    boolean isNullable();

    boolean isNull();

    boolean isDefault();

    boolean isNullOrDefault();

    void setErrors(Collection<ValidationError> errors);

    void refresh();

    void setHint(int resId);

    View getComponent();

    boolean isActive();
}
