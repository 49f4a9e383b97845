/*
 * Identity converter: both directions hand the value back unchanged, and both comparisons go to
 * the one compare that subclasses supply, so a single ordering serves input and output alike.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public abstract class AbstractNOOPConverter<T> implements Converter<T, T> {
    @Override
    public T convert(T input, Set<ValidationError> errors) {
        return input;
    }

    @Override
    public T convertBack(T output, Set<ValidationError> errors) {
        return output;
    }

    @Override
    public int compareA(T inputA, T inputB) {
        return compare(inputA, inputB);
    }

    @Override
    public int compareB(T outputA, T outputB) {
        return compare(outputA, outputB);
    }

    /**
     * Must order both raw and converted values, since they are the same objects of the same type.
     */
    protected abstract int compare(T valueA, T valueB);

    @Override
    public ConverterType getType() {
        return ConverterType.NOOP;
    }

    @Override
    public InputFilter[] getInputFilters() {
        // No input restriction; the shared empty array is returned.
        return EMPTY_INPUT_FILTER_ARRAY;
    }
}
