/*
 * Maps int keys to objects held in a SparseArray and back again. convert looks up the object
 * stored under the key. convertBack searches the stored values for the object and returns that
 * entry's key. Neither method adds validation errors. The converter reports itself as a selection
 * type with no input filters.
 */
package ch.abacus.android.lib.viewmodel.conversion.selection;

import android.text.InputFilter;
import android.util.SparseArray;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.SparseArrayUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

/**
 * Convert an int key to an object
 * <p>
 * For a selection converter the items should implement a reasonable toString method
 * </p>
 * 
 * @param <T> The object to convert to
 * 
 */
public class IntMapConverter<T> implements Converter<Integer, T> {

    private final SparseArray<T> mapping;

    public IntMapConverter(final SparseArray<T> mapping) {
        super();
        this.mapping = mapping;
    }

    public T convert(final Integer value, final Set<ValidationError> errors) {
        // Auto-unboxing makes a null key throw NullPointerException, and a key missing from the
        // mapping yields null.
        return mapping.get(value);
    }

    public Integer convertBack(final T value, final Set<ValidationError> errors) {
        final int valueIndex = SparseArrayUtils.indexOfValue(mapping, value);
        // A negative index means the object is not among the values, so there is no key and null
        // is returned.
        return valueIndex < 0 ? null : mapping.keyAt(valueIndex);
    }

    @Override
    public int compareA(final Integer a, final Integer b) {
        return Objects.nullSafeCompare(a, b);
    }

    @Override
    public int compareB(final T a, final T b) {
        return Objects.nullSafeCompare(null, a, b);
    }

    public ConverterType getType() {
        return ConverterType.SELECTION;
    }

    public InputFilter[] getInputFilters() {
        return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }
}
