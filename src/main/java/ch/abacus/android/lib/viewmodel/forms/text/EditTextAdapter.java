/*
 * Binds an EditText to a typed value through a converter, and configures the field from that
 * converter. The converter's type picks the Android input type, and its input filters are
 * installed according to the input mode. An embedded keyboard can take the place of the system
 * one. Typing flows from the CompoundListener into updateInput, focus loss and editor actions call
 * finishInput, and onInputSet writes converted values back while keeping the selection. The static
 * aux keyboard switch is shared by every instance; it is read when a converter is set and each
 * time the embedded keyboard is shown or hidden.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import ch.abacus.android.lib.util.android.ViewUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.text.ConverterFilter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;
import ch.abacus.android.lib.widget.keyboard.KeyboardLayout;
import ch.abacus.android.lib.widget.keyboard.KeyboardView;

import com.google.common.collect.ObjectArrays;

import java.util.Arrays;
import java.util.Set;

/**
 * Base adapter for widgets of type {@link EditText}.
 */
public class EditTextAdapter<T> extends BasicComponentAdapter<EditText, CharSequence, T> {

    /**
     * Chooses how onConverterChanged installs filters. FILTER appends a ConverterFilter after the
     * converter's own filters. SHOW_ERROR installs a copy of the converter's filters only.
     */
    public enum InputMode {
        /**
         * Show no error if invalid input is detected.
         * Do not update underlying value if input is invalid.
         */
        FILTER,
        /**
         * Do update underlying value if input is invalid.
         * Show error if input is invalid.
         */
        SHOW_ERROR /* TODO add style which uses FILTER and SHOW_ERROR depending on ValidationError severity*/
    }

    public static final InputMode DEFAULT_MODE = InputMode.FILTER;

    /**
     * One listener object serves the text, focus and editor action callbacks, so attach and detach
     * add and remove the same instance.
     */
    private final CompoundListener compoundListener = new CompoundListener();
    private final InputMode mode;

    private static final boolean USE_EMBEDDED_KEYBOARD = true; /*true > deactivate the default Android keyboard*/
    /**
     * Static, so it applies to all instances. A field that is already configured keeps its input
     * type until its converter changes.
     */
    private static boolean auxKeyboardEnabled = false; /*true > use keyboard inside the Activity (aux keyboard)*/
    /**
     * Set while showAuxKeyboard runs, because the requestFocus call inside it can fire
     * onFocusChange, which calls showAuxKeyboard again.
     */
    private boolean auxkeyboardChanging = false; /*guards against re-entrant aux keyboard changes*/

    public static boolean isAuxKeyboardEnabled() {
        return auxKeyboardEnabled;
    }

    public static void setAuxKeyboardEnabled(boolean auxKeyboardEnabled) {
        EditTextAdapter.auxKeyboardEnabled = auxKeyboardEnabled;
    }

    public EditTextAdapter(InputMode mode, Converter<CharSequence, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
        this.mode = mode;
    }

    public EditTextAdapter(Converter<CharSequence, T> converter, Serializer<T, Object> serializer) {
        this(DEFAULT_MODE, converter, serializer);
    }

    @Override
    protected void onConverterChanged(Converter<CharSequence, T> newConverter) {
        boolean useAuxKeyboard = usesAuxKeyboard(newConverter);
        if (component != null) {

            int mask = 0xfff000; /*keep flags, replace class and variation*/
            int baseInputType = component.getInputType() & mask;
            int newInputType;
            switch (newConverter.getType()) {
                case NOOP:
                case TEXT:
                    newInputType = InputType.TYPE_CLASS_TEXT; /* 0x00000001 */
                    break;
                case TEXT_PASSWORD:
                    newInputType = InputType.TYPE_CLASS_TEXT /* 0x00000001 */ | InputType.TYPE_TEXT_VARIATION_PASSWORD /* 0x00000080 */;
                    break;
                case UNSIGNED_INTEGER:
                    newInputType = InputType.TYPE_CLASS_NUMBER /* 0x00000002 */;
                    break;
                case SIGNED_INTEGER:
                    newInputType = InputType.TYPE_CLASS_NUMBER /* 0x00000002 */ | InputType.TYPE_NUMBER_FLAG_SIGNED /* 0x00001000 */;
                    break;
                case UNSIGNED_DECIMAL:
                    newInputType = InputType.TYPE_CLASS_NUMBER /* 0x00000002 */ | InputType.TYPE_NUMBER_FLAG_DECIMAL /* 0x00002000 */;
                    break;
                case SIGNED_DECIMAL:
                    newInputType = InputType.TYPE_CLASS_NUMBER /* 0x00000002 */ | InputType.TYPE_NUMBER_FLAG_SIGNED /* 0x00001000 */ | InputType.TYPE_NUMBER_FLAG_DECIMAL /* 0x00002000 */;
                    break;
                case TEMPORAL:
                    // Both dates and times map to the time variation of the datetime class.
                    newInputType = InputType.TYPE_DATETIME_VARIATION_TIME /* 0x00000020 */ | InputType.TYPE_CLASS_DATETIME /* 0x00000004 */;
                    break;
                default:
                    // Any converter type not listed above fails fast with an AssertionError.
                    throw new AssertionError("Invalid converter type for " + getClass() + " : " + newConverter.getType());
            }
            // Example: a field of type 0x4001 (text with sentence capitalisation) and a
            // SIGNED_INTEGER converter give 0x4001 & 0xfff000 = 0x4000, then 0x4000 | 0x1002 =
            // 0x5002.
            newInputType = baseInputType | newInputType;

            // With the embedded keyboard, setInputType(TYPE_NULL) configures the view as if it
            // took no typed input. setRawInputType then records the real type without changing
            // that other state.
            if (USE_EMBEDDED_KEYBOARD && useAuxKeyboard) {
                component.setInputType(InputType.TYPE_NULL);
                component.setRawInputType(newInputType);
            } else {
                component.setInputType(newInputType);
            }

            /* prevent keyboard to popup on focus */
            if (Build.VERSION.SDK_INT >= 21/*Build.VERSION_CODES.LOLLIPOP*/) {
                // On API 21 and later, focus stops opening the system keyboard while the embedded
                // one is in use. Older versions skip this call.
                component.setShowSoftInputOnFocus(!useAuxKeyboard);
            }

            InputFilter[] converterInputFilters = newConverter.getInputFilters();
            InputFilter[] inputFilters = null;
            switch (mode) {
                case FILTER:
                    if (converterInputFilters != null && converterInputFilters.length > 0) {
                        // The converter's filters run first and the ConverterFilter runs last, so
                        // it sees text that has already passed them.
                        inputFilters = ObjectArrays.concat(converterInputFilters, new ConverterFilter<T>(newConverter));
                    } else {
                        inputFilters = new InputFilter[]{new ConverterFilter<>(newConverter)};
                    }
                    break;
                case SHOW_ERROR:
                    // No ConverterFilter is added, so text is not rejected on entry in this mode.
                    if (converterInputFilters != null) {
                        inputFilters = Arrays.copyOf(converterInputFilters, converterInputFilters.length); /*to prevent changing filter list afterwards*/
                    }
                    break;
            }

            // Covers SHOW_ERROR when the converter has no filters, so setFilters is always given
            // an array.
            if (inputFilters == null) {
                inputFilters = Converter.EMPTY_INPUT_FILTER_ARRAY;
            }
            component.setFilters(inputFilters);
        }
    }

    public void requestInput() {
        if (component != null) {
            // Prefers the embedded keyboard. The system soft input is requested only when
            // showAuxKeyboard returns false.
            if (showAuxKeyboard(component, true)) {
                return;
            }
            ViewUtils.showSoftInput(component.getContext(), component, false);
        }
    }

    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            // Focusability follows the enabled state, so a read-only field cannot take focus and
            // triggers no focus-driven keyboard.
            component.setEnabled(editable);
            component.setFocusable(editable);
            component.setFocusableInTouchMode(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // Reports the enabled state, which onEditableSet keeps in step with focusability.
        return component != null && component.isEnabled();
    }

    @Override
    protected void onInputSet(CharSequence input, boolean forceUpdate) {
        if (component != null) {
            component.setText(input);

            // A forced update, or a field whose text was fully selected, ends with all text
            // selected. Otherwise a focused field gets its cursor at the end, and an unfocused
            // field is left as setText leaves it.
            if (forceUpdate || ViewUtils.isAllSelected(component)) {
                component.selectAll();
            } else {
                if (component.isFocused()) {
                    component.setSelection(input.length());
                }
            }
        }
    }

    @Override
    protected CharSequence getInput() {
        return component != null ? component.getText() : null;
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        if (component != null) {
            // The combined text of all errors is shown on the view itself.
            component.setError(ValidationError.createErrorText(errors));
        }
    }

    @Override
    protected void onAdapterAttached(EditText component) {
        component.addTextChangedListener(compoundListener);
        component.setOnFocusChangeListener(compoundListener);
        component.setOnEditorActionListener(compoundListener);
        // A hint from the layout is adopted only when the adapter has none, so a hint set in code
        // wins.
        if (component.getHint() != null && hint == null) {
            hint = component.getHint();
        }
    }

    @Override
    protected void onAdapterDetached(EditText component) {
        component.removeTextChangedListener(compoundListener);
        component.setOnClickListener(null);
        component.setOnFocusChangeListener(null);
        component.setOnEditorActionListener(null);
        // Removes the filters installed by onConverterChanged, and clears any error shown.
        component.setFilters(new InputFilter[0]);
        component.setError(null);
    }

    @Override
    public void onHintSet(CharSequence hint) {
        if (component != null) {
            component.setHint(hint);
        }
    }

    private boolean showAuxKeyboard(TextView view, boolean show) {
        if (!auxkeyboardChanging) {
            auxkeyboardChanging = true;
            try {
                Converter<CharSequence, T> converter = getConverter();
                Context context = view.getContext();

                // Returns false when KeyboardView does not support the converter, or when no
                // KeyboardLayout is found, so that requestInput falls back to the system keyboard.
                if (!KeyboardView.isSupported(converter)) {
                    return false;
                }
                // Searches the whole view tree from the root for the host that displays the
                // embedded keyboard.
                KeyboardLayout keyboardLayout = ViewUtils.findViewOfType(view.getRootView(), KeyboardLayout.class);

                if (keyboardLayout == null) {
                    return false;
                }
                // When the aux switch is off, the keyboard host is cleared and the method falls
                // through to return false.
                if (USE_EMBEDDED_KEYBOARD && usesAuxKeyboard(converter)) {
                    if (show) {
                        // Focus is taken first. This can re-enter through onFocusChange, and the
                        // auxkeyboardChanging guard turns that nested call into a no-op.
                        view.requestFocus();
                        KeyboardView keyboardView = new KeyboardView(context, null);
                        // A new KeyboardView is built on each show and seeded with the current
                        // value. A view that is not an EditText passes null.
                        keyboardView.init(view instanceof EditText ? (EditText) view : null, converter, getValue());
                        keyboardLayout.setKeyboardView(keyboardView);
                    } else {
                        keyboardLayout.setKeyboardView(null);
                    }
                    return true;
                } else {
                    keyboardLayout.setKeyboardView(null);
                }
            } finally {
                // Reset in finally, so early returns and exceptions cannot leave the guard stuck.
                auxkeyboardChanging = false;
            }
        }
        // Also reached by a nested call made while a change is in progress.
        return false;
    }

    private boolean usesAuxKeyboard(Converter<CharSequence, T> converter) {
        return auxKeyboardEnabled && KeyboardView.isSupported(converter);
    }

    private class CompoundListener implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnAttachStateChangeListener, View.OnClickListener {

        @Override
        public void afterTextChanged(Editable s) {
            updateInput(s, true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Leaving the field completes the input before the embedded keyboard is hidden, and
            // gaining focus shows it.
            if (!hasFocus) {
                finishInput();
            }
            showAuxKeyboard((TextView) v, hasFocus);
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId & EditorInfo.IME_MASK_ACTION) {
                case EditorInfo.IME_ACTION_DONE:
                case EditorInfo.IME_ACTION_GO:
                case EditorInfo.IME_ACTION_SEARCH:
                case EditorInfo.IME_ACTION_SEND:
                case EditorInfo.IME_ACTION_NEXT:
                case EditorInfo.IME_ACTION_PREVIOUS:
                    finishInput();
                    break;
            }
            // Returning false leaves the action unconsumed, so the view's default handling, such
            // as moving focus on NEXT, still runs.
            return false;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            if (component != null) {
                // Drops any pending delayedNotification posted on the view, so it cannot run after
                // the view has left the window.
                component.removeCallbacks(delayedNotification);
            }
        }

        @Override
        public void onClick(View view) {
            showAuxKeyboard((TextView) view, true);
        }
    }
}
