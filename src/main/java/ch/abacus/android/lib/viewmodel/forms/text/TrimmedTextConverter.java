/*
 * Converts between the text in a field and a trimmed String, keeping null as null in both
 * directions. Neither direction adds to the errors set, and comparisons are null-safe.
 */
package ch.abacus.android.lib.viewmodel.forms.text;

import android.text.InputFilter;
import android.text.TextUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public class TrimmedTextConverter implements Converter<CharSequence, String> {

	@Override
	public String convert(CharSequence value, Set<ValidationError> errors) {
		String result = null;
		// Only null or zero-length input maps to null; whitespace-only input such as "  " passes
		// this check and becomes an empty String.
		if (!TextUtils.isEmpty(value)) {
			result = value.toString().trim();
		}
		return result;
	}

	@Override
	public CharSequence convertBack(String value, Set<ValidationError> errors) {
		CharSequence result = null;
		if (value != null) {
			result = value.trim();
		}
		return result;
	}

	@Override
	public int compareA(CharSequence value1, CharSequence value2) {
		return Objects.nullSafeStringRepresentationCompare(value1, value2);
	}

	@Override
	public int compareB(String value1, String value2) {
		return Objects.nullSafeCompare(value1, value2);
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
