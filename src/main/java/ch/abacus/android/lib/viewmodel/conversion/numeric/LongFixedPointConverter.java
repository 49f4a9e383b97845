/*
 * Converts between typed text and a long holding the number times ten to the scale; at the default
 * scale 2 the text 12.34 becomes 1234. An inner BigDecimalConverter at the input scale does
 * parsing, filtering, formatting and range checks, and its bounds are the unscaled limits shifted
 * down by the scale and clamped to the long range. Setting either limit recomputes those bounds at
 * the current scale.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

public class LongFixedPointConverter implements FixedPointConverter<CharSequence, Long> {

    private final BigDecimalConverter converter;
    private Long unscaledLowerBound;
    private Long unscaledUpperBound;
    /**
     * Fraction digits stored in the long; only the constructor sets it.
     */
    private int scale;

    public LongFixedPointConverter(boolean nullable, Long unscaledLowerBound, Long unscaledUpperBound, int scale, int inputScale) {
        this.unscaledLowerBound = unscaledLowerBound;
        this.unscaledUpperBound = unscaledUpperBound;

        // Bounds start null and are filled in by setScale.
        converter = new BigDecimalConverter(nullable, null, null, inputScale);
        setScale(scale);
        // Must follow setScale, since it checks against the stored scale and throws when the input
        // scale is larger.
        setInputScale(inputScale);
    }

    public LongFixedPointConverter() {
        // Nullable, full long range, two stored and two typed fraction digits.
        this(true, Long.MIN_VALUE, Long.MAX_VALUE, 2, 2);
    }

    public Long getUnscaledLowerBound() {
        return unscaledLowerBound;
    }

    public void setUnscaledLowerBound(Long unscaledLowerBound) {
        this.unscaledLowerBound = unscaledLowerBound;
        setScale(scale);
    }

    public Long getUnscaledUpperBound() {
        return unscaledUpperBound;
    }

    public void setUnscaledUpperBound(Long unscaledUpperBound) {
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
        // Typed text may never carry more fraction digits than the long stores.
        if(inputScale > scale) {
            throw new IllegalArgumentException("inputScale must be <= scale");
        }
        converter.setScale(inputScale);
    }

    @Override
    public Long convert(CharSequence input, Set<ValidationError> errors) {
        try {
            BigDecimal num = converter.convert(input, errors);
            // With input scale 1 and scale 2, "12.3" becomes 1230; longValueExact throws outside
            // the long range, which is reported as a domain error and a null result.
            return num != null ? num.movePointRight(scale).setScale(0, RoundingMode.DOWN).longValueExact() : null;
        } catch (ArithmeticException e) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, "domain error"));
            return null;
        }
    }

    @Override
    public CharSequence convertBack(Long output, Set<ValidationError> errors) {
        // With scale 2 and input scale 1, 1234 is read as 12.34 and the inner converter rounds it
        // half up to "12.3".
        return converter
                .convertBack(output != null ? BigDecimal.valueOf(output, scale) : null, errors);
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        return Objects.nullSafeStringRepresentationCompare(a, b);
    }

    @Override
    public int compareB(Long a, Long b) {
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
        // Example: unscaled limits 0 and 100000 at scale 2 become 0.00 and 1000.00; a null limit
        // uses the long extreme at that scale.
        BigDecimal min = BigDecimal.valueOf(Long.MIN_VALUE, newScale);
        BigDecimal max = BigDecimal.valueOf(Long.MAX_VALUE, newScale);
        BigDecimal lower = unscaledLowerBound != null ? BigDecimal.valueOf(unscaledLowerBound, newScale) : null;
        BigDecimal upper = unscaledUpperBound != null ? BigDecimal.valueOf(unscaledUpperBound, newScale) :  null;
        scale = newScale;
        converter.setLowerBound(lower != null ? min.max(lower).min(max) : min);
        converter.setUpperBound(upper != null ? max.min(upper).max(min) : max);
    }
}
