package ch.abacus.android.lib.viewmodel.conversion.numeric;

import ch.abacus.android.lib.viewmodel.conversion.Converter;

/**
 * A converter whose values are fixed-point numbers stored unscaled: the value 123 with scale 2
 * stands for 1.23.
 */
public interface FixedPointConverter<TypeA, TypeB> extends Converter<TypeA, TypeB> {

    /**
     * @return the number of implied fraction digits
     */
    int getScale();
}
