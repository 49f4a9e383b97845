/*
 * Input filter that accepts an edit only when the text it would produce converts without
 * validation errors.
 */
package ch.abacus.android.lib.viewmodel.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;

import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.HashSet;
import java.util.Set;

public class ConverterFilter<T> implements InputFilter {

    private static final String TAG = ConverterFilter.class.getName();

    private final Converter<CharSequence, T> converter;

    public ConverterFilter(Converter<CharSequence, T> converter) {
        this.converter = converter;
    }

    @Override
    public CharSequence filter(CharSequence source, int sourceStart, int sourceEnd, Spanned destination, int destinationStart, int destinationEnd) {
        try {
            // InputFilterUtils builds the candidate field text from the source range and the
            // destination range being replaced.
            CharSequence result = InputFilterUtils.getResultingCharSequence(source, sourceStart, sourceEnd, destination, destinationStart, destinationEnd);
            Set<ValidationError> errors = new HashSet<>();
            converter.convert(result, errors);
            // Under the InputFilter contract, null keeps the edit as typed and an empty string
            // drops the inserted text, so any single collected error blocks the edit.
            return errors.isEmpty() ? null : "";
        } catch (Exception exc) {
            // A converter that throws also rejects the edit, so the exception does not escape text
            // input handling.
            Log.w(TAG, "conversion failed", exc);
            return "";
        }
    }
}
