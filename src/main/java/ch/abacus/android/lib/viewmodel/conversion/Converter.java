/*
 * Two-way conversion between an input type and an output type, each direction adding any problems
 * to the given error set, plus ordering on each side.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import android.text.InputFilter;

import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public interface Converter<TypeA, TypeB> {

    TypeB convert(TypeA value, Set<ValidationError> errors);

    TypeA convertBack(TypeB value, Set<ValidationError> errors);

    int compareA(TypeA a, TypeA b);

    int compareB(TypeB a, TypeB b);

    ConverterType getType();

    /**
     * Shared empty array for converters that restrict no typing.
     */
    InputFilter[] EMPTY_INPUT_FILTER_ARRAY = new InputFilter[0];

    InputFilter[] getInputFilters();
}
