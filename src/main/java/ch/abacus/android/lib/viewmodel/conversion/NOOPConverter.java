/*
 * Identity converter that only adds an ordering; it hands comparison to Objects.nullSafeCompare,
 * passing null as the first argument.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import ch.abacus.android.lib.util.Objects;

/**
 * Identity converter for any type; values compare equal when they are equal, otherwise as -1.
 */
public class NOOPConverter<T> extends AbstractNOOPConverter<T> {

    @Override
    protected int compare(T valueA, T valueB) {
        return Objects.nullSafeCompare(null, valueA, valueB);
    }
}
