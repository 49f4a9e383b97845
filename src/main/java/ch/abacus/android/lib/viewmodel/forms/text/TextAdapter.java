/*
 * Binds a display-only TextView to a typed value through a converter. Text changes go to the base
 * adapter through updateInput, and focus loss and editor actions call finishInput. Values come
 * back through onInputSet. Errors are joined into the view's error text, and detaching removes the
 * listeners and resets filters and error.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.forms.base.BasicComponentAdapter;
import ch.abacus.android.lib.viewmodel.serialization.Serializer;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Base adapter for widgets of type {@link TextView}.
 */
public class TextAdapter<T> extends BasicComponentAdapter<TextView, CharSequence, T> {

    /**
     * One instance is registered for the text, focus and editor callbacks, so attach and detach
     * add and remove the same object.
     */
    private final CompoundListener compoundListener = new CompoundListener();

    public TextAdapter(Converter<CharSequence, T> converter, Serializer<T, Object> serializer) {
        super(converter, serializer);
    }

    @Override
    public void onEditableSet(boolean editable) {
        if (component != null) {
            // Only toggles the enabled state; focusability is left unchanged.
            component.setEnabled(editable);
        }
    }

    @Override
    public boolean isEditable() {
        // Always false, even when the view was enabled through onEditableSet.
        return false;
    }

    @Override
    protected void onInputSet(CharSequence input, boolean forceUpdate) {
        if (component != null) {
            component.setText(input);
        }
    }

    @Override
    protected CharSequence getInput() {
        return component != null ? component.getText() : null;
    }

    @Override
    protected void onErrorsChanged(Set<ValidationError> errors) {
        if (component != null) {
            if (!errors.isEmpty()) {
                StringBuilder errorBuilder = new StringBuilder();
                int errorCount = 0;
                for (ValidationError e : errors) {
                    // For two errors with messages "A" and "B" the text is "A\nB". The
                    // post-increment keeps a leading newline off the first message.
                    if (errorCount++ > 0) {
                        errorBuilder.append('\n');
                    }
                    errorBuilder.append(e.getMessage());
                }
                component.setError(errorBuilder.toString());
            } else {
                // An empty set clears the error indicator.
                component.setError(null);
            }
        }
    }

    @Override
    protected void onAdapterAttached(TextView component) {
        component.addTextChangedListener(compoundListener);
        component.setOnFocusChangeListener(compoundListener);
        component.setOnEditorActionListener(compoundListener);
    }

    @Override
    protected void onAdapterDetached(TextView component) {
        component.removeTextChangedListener(compoundListener);
        component.setOnFocusChangeListener(null);
        component.setOnEditorActionListener(null);
        component.setFilters(new InputFilter[0]);
        component.setError(null);
    }

    @Override
    protected void onHintSet(CharSequence hint) {
        // The base handling runs before the hint is set on the view.
        super.onHintSet(hint);
        if (component != null) {
            component.setHint(hint);
        }
    }

    @Override
    protected void onConverterChanged(Converter<CharSequence, T> newConverter) {
    }

    /**
     * Single listener implementing all needed view callbacks.
     */
    private class CompoundListener implements TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener, View.OnAttachStateChangeListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Fires after each edit, including text set through onInputSet, and hands the current
            // text to the base adapter.
            updateInput(s, true);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                finishInput();
            }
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
    }
}
