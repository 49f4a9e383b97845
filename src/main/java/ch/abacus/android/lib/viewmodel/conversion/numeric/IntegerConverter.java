/*
 * Converts between typed text and an int that holds the number times ten to the scale. Parsing,
 * filtering, formatting and range checks are delegated to an inner BigDecimalConverter whose own
 * scale is the input scale, and whose bounds are the unscaled limits shifted down by the scale and
 * clamped to the int range. Setting either limit recomputes those bounds. Only the constructor
 * sets the scale, to zero, so the int here equals the typed whole number.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

public class IntegerConverter implements FixedPointConverter<CharSequence, Integer> {

    private final BigDecimalConverter converter;
    private Integer unscaledLowerBound;
    private Integer unscaledUpperBound;
    /**
     * Power of ten between the int and the shown number; stays zero in this class.
     */
    private int scale;

    public IntegerConverter(boolean nullable, Integer unscaledLowerBound, Integer unscaledUpperBound) {
        this.unscaledLowerBound = unscaledLowerBound;
        this.unscaledUpperBound = unscaledUpperBound;

        // Bounds start null; setScale below installs the real ones.
        converter = new BigDecimalConverter(nullable, null, null, 0);
        setScale(0);
        setInputScale(0);
    }

    public IntegerConverter() {
        // Nullable, spanning the whole int range.
        this(true, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public Integer getUnscaledLowerBound() {
        return unscaledLowerBound;
    }

    public void setUnscaledLowerBound(Integer unscaledLowerBound) {
        this.unscaledLowerBound = unscaledLowerBound;
        setScale(scale);
    }

    public Integer getUnscaledUpperBound() {
        return unscaledUpperBound;
    }

    public void setUnscaledUpperBound(Integer unscaledUpperBound) {
        this.unscaledUpperBound = unscaledUpperBound;
        setScale(scale);
    }

    @Override
    public int getScale() {
        return scale;
    }

    public int getInputScale() {
        return converter.getScale();
    }

    public void setInputScale(int inputScale) {
        // With the scale fixed at zero, only an input scale of zero or less passes this check.
        if(inputScale > scale) {
            throw new IllegalArgumentException("inputScale must be <= scale");
        }
        converter.setScale(inputScale);
    }

    @Override
    public Integer convert(CharSequence input, Set<ValidationError> errors) {
        try {
            BigDecimal num = converter.convert(input, errors);
            // Example: "3000000000" is above the inner upper bound, so a range error is added but
            // the value still comes back; intValueExact then throws, adding a domain error and
            // returning null.
            return num != null ? num.movePointRight(scale).setScale(0, RoundingMode.DOWN).intValueExact() : null;
        } catch (ArithmeticException e) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, "domain error"));
            return null;
        }
    }

    @Override
    public CharSequence convertBack(Integer output, Set<ValidationError> errors) {
        // valueOf reads the int as unscaled digits at the current scale before the inner converter
        // formats it.
        return converter
                .convertBack(output != null ? BigDecimal.valueOf(output, scale) : null, errors);
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(Integer a, Integer b) {
        return Objects.nullSafeCompare(a, b);
    }

    @Override
    public ConverterType getType() {
        return converter.getType();
    }

    @Override
    public InputFilter[] getInputFilters() {
        return converter.getInputFilters();
    }

    private void setScale(int newScale) {
        // A null limit falls back to the int extreme; a given one is clamped into the int range,
        // all at the new scale.
        BigDecimal min = BigDecimal.valueOf(Integer.MIN_VALUE, newScale);
        BigDecimal max = BigDecimal.valueOf(Integer.MAX_VALUE, newScale);
        BigDecimal lower = unscaledLowerBound != null ? BigDecimal.valueOf(unscaledLowerBound, newScale) : null;
        BigDecimal upper = unscaledUpperBound != null ? BigDecimal.valueOf(unscaledUpperBound, newScale) :  null;
        // Assigned only after the bounds are computed from the unscaled limits, which do not
        // depend on the old scale.
        scale = newScale;
        converter.setLowerBound(lower != null ? min.max(lower).min(max) : min);
        converter.setUpperBound(upper != null ? max.min(upper).max(min) : max);
    }
}
