/*
 * Passes text through as a String, mapping null or empty input to null. Strings are returned
 * unchanged for display, and comparisons on both sides are null-safe.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Converts from {@code String} to {@code String}.
 */
public class TextConverter implements Converter<CharSequence, String> {

    @Override
    public String convert(CharSequence value, Set<ValidationError> errors) {
        // Both null and "" become null, so an empty field reads as no value. convertBack then
        // returns null for it, not an empty string.
        return !TextUtils.isEmpty(value) ? value.toString() : null;
    }

    @Override
    public CharSequence convertBack(String value, Set<ValidationError> errors) {
        return value;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(String a, String b) {
        return Objects.nullSafeCompare(a, b);
    }

    @Override
    public ConverterType getType() {
        return ConverterType.TEXT;
    }

    @Override
    public InputFilter[] getInputFilters() {
        return EMPTY_INPUT_FILTER_ARRAY;
    }

}
