package ch.abacus.android.lib.widget.keyboard;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialogFragment;

import ch.abacus.android.lib.viewmodel.conversion.Converter;

public class DateTimeKeyboardDialogFragment<T> extends AppCompatDialogFragment {
    private Converter<CharSequence, T> converter;
    private T value;

    /**
     * The converter and value live only in fields, not in the arguments bundle, so they are null
     * after the fragment is recreated by the system; the recreated dialog then closes.
     */
    public static <T> DateTimeKeyboardDialogFragment<T> newInstance(
            final Converter<CharSequence, T> converter, final T value) {
        final DateTimeKeyboardDialogFragment<T> dialogFragment = new DateTimeKeyboardDialogFragment<>();
        dialogFragment.converter = converter;
        dialogFragment.value = value;
        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setupDialog(final Dialog dialog, final int style) {
        super.setupDialog(dialog, style);
        if (converter == null) {
            dismissAllowingStateLoss();
            return;
        }

        // The keyboard is built in setupDialog, so it uses the converter and value given to
        // newInstance.
        final KeyboardView keyboardView = new KeyboardView(dialog.getContext());
        keyboardView.init(null, converter, value);
        dialog.setContentView(keyboardView);
    }

}
