/*
 * Turns field text into a Date with the given DateFormat and formats a Date back into text for
 * display. Empty or null text gives a null date and no error. Text the format cannot parse also
 * gives null, and adds one ERROR entry to the caller's error set. Comparisons on both sides go
 * through null-safe helpers.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Set;

/**
 * Converts from {@code String} to {@code Date}.
 */
public class DateTextConverter implements Converter<CharSequence, Date> {

    /**
     * Used for both parsing and formatting, so both directions share one pattern.
     */
    private final DateFormat format;

    public DateTextConverter(DateFormat format) {
        this.format = format;
    }

    @Override
    public Date convert(CharSequence value, Set<ValidationError> errors) {
        // Stays null both for empty input and for a parse failure, so callers must read the error
        // set to tell the two cases apart.
        Date date = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                date = format.parse(value.toString());
            }
        } catch (ParseException e) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, "parse error"));
        }
        return date;
    }

    @Override
    public CharSequence convertBack(Date value, Set<ValidationError> errors) {
        return value != null ? format.format(value) : null;
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(Date a, Date b) {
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
