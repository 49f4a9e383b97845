/*
 * Base for converters whose output is ordered. convert parses through fromInput, then checks a
 * non-null result against optional bounds or a null one against the nullable flag, adding at most
 * one error to the set. convertBack formats through toInput. Subclasses supply the two abstract
 * directions.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import java.util.Set;

public abstract class ScalarConverter<InputValue, OutputValue extends Comparable<OutputValue>> implements
        Converter<InputValue, OutputValue> {
    private boolean nullable;
    /**
     * Null means unbounded on that side; both ends are inclusive, since only strictly smaller or
     * larger values are flagged.
     */
    private OutputValue lowerBound;
    private OutputValue upperBound;

    public ScalarConverter(boolean nullable, OutputValue lowerBound, OutputValue upperBound) {
        this.nullable = nullable;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public boolean isNullable() {
        return nullable;
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }

    public OutputValue getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(OutputValue lowerBound) {
        this.lowerBound = lowerBound;
    }

    public OutputValue getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(OutputValue upperBound) {
        this.upperBound = upperBound;
    }

    @Override
    public OutputValue convert(InputValue input, Set<ValidationError> errors) {
        OutputValue result = null;
        try {
            // A NumberFormatException from parsing becomes an invalid-format error and a null
            // result.
            result = fromInput(input);

            if (result != null) {
                if (lowerBound != null && result.compareTo(lowerBound) < 0) {
                    errors.add(new ValidationError(ValidationError.Severity.ERROR, "Value cannot be < " + lowerBound));
                }
                else if (upperBound != null && result.compareTo(upperBound) > 0) {
                    errors.add(new ValidationError(ValidationError.Severity.ERROR, "Value cannot be > " + upperBound));
                }
            } else if(!nullable) {
                errors.add(new ValidationError(ValidationError.Severity.ERROR, "Cannot be empty"));
            }
            // an out-of-range value is still returned alongside its validation error
            return result;
        } catch (NumberFormatException e) {
            errors.add(new ValidationError(ValidationError.Severity.ERROR, "Invalid number format"));
            return null;
        }
    }

    @Override
    public InputValue convertBack(OutputValue output, Set<ValidationError> errors) {
        // Null output gives null without calling toInput, so subclasses need not handle it.
        return output != null ? toInput(output) : null;
    }

    protected abstract OutputValue fromInput(InputValue value) throws NumberFormatException;

    protected abstract InputValue toInput(OutputValue value);

    @Override
    public int compareB(OutputValue a, OutputValue b) {
        return Objects.nullSafeCompare(a, b);
    }
}
