/*
 * Parses and formats decimal numbers as text with a fixed count of fraction digits and a settable
 * decimal separator. One regular expression, built lazily from the scale and separator and dropped
 * whenever either changes, serves both the input filter, which refuses any edit whose resulting
 * text would not match, and fromInput, which splits a match into sign, integer and fraction
 * groups. toInput rounds to the scale and rebuilds the text with zero padding on both sides. Range
 * and empty-value checks come from ScalarConverter.
 */
package ch.abacus.android.lib.viewmodel.conversion.numeric;

import android.text.InputFilter;
import android.text.Spanned;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.text.InputFilterUtils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XXX not every valid BigDecimal string is a valid input but vice versa the other way round is valid.
 */
public class BigDecimalConverter extends ScalarConverter<CharSequence, BigDecimal> {

    // capture groups of the expression built by compileExpression()
    private static final int EXPR_GROUP_SIGN = 1;
    private static final int EXPR_GROUP_INT_PART = 2;
    private static final int EXPR_GROUP_FRAC_PART = 3;

    /**
     * Fraction digits accepted and printed; zero or less means whole numbers only.
     */
    private int scale;
    /**
     * Minimum digits before the separator in formatted text, a minus sign not counted.
     */
    private int printMinIntegerDigits;
    private char decimalSeparator = '.';
    private final InputFilter[] inputFilters;
    /**
     * Cached expression; null means it is rebuilt from the current scale and separator on next
     * use.
     */
    private Pattern pattern = null;

    public BigDecimalConverter(boolean nullable, BigDecimal lowerBound, BigDecimal upperBound, int scale)
    {
        super(nullable, lowerBound, upperBound);
        this.scale = scale;
        this.printMinIntegerDigits = 1;
        inputFilters = new InputFilter[] {
            new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Returning null keeps the edit and returning an empty string drops the
                    // inserted text; since every part of the expression is optional, partial text
                    // such as "-" or "." still passes while typing.
                    CharSequence newText = InputFilterUtils.getResultingCharSequence(source, start, end, dest, dstart, dend);
                    if(pattern == null) pattern = compileExpression();
                    Matcher matcher = pattern.matcher(newText);
                    return matcher.matches() ? null : "";
                }
            }
        };
    }

    public char getDecimalSeparator() {
        return decimalSeparator;
    }

    public void setDecimalSeparator(char separator) {
        if(decimalSeparator != separator) {
            pattern = null;
            // Digits and signs are refused because the expression already gives them another
            // meaning.
            if("0123456789+-".indexOf(separator) >= 0) {
                throw new IllegalArgumentException("decimalSeparator must neither be a digit nor +-");
            }
            decimalSeparator = separator;
        }
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        if(this.scale != scale) {
            pattern = null;
            this.scale = scale;
        }
    }

    public int getPrintMinIntegerDigits() {
        return printMinIntegerDigits;
    }
    
    public void setPrintMinIntegerDigits(int printMinIntegerDigits) {
        // No pattern reset is needed, as this minimum only affects formatting.
        this.printMinIntegerDigits = printMinIntegerDigits;
    }

    @Override
    protected BigDecimal fromInput(CharSequence value) throws NumberFormatException {
        // Empty text gives null, which ScalarConverter then judges against the nullable flag.
        if(value == null || value.length() == 0) {
            return null;
        }
        BigDecimal number = null;
        if(pattern == null) pattern = compileExpression();
        Matcher matcher = pattern.matcher(value);
        // Text the filter would refuse raises NumberFormatException, which ScalarConverter reports
        // as an invalid format.
        if(!matcher.matches()) {
            throw new NumberFormatException();
        }
        String sign = matcher.group(EXPR_GROUP_SIGN);
        String intpart = matcher.group(EXPR_GROUP_INT_PART);
        String frac = matcher.group(EXPR_GROUP_FRAC_PART);
        // Example at scale 2: "-.5" gives sign "-", no integer part and fraction "5", so "0.5" is
        // parsed and then negated to -0.5.
        if(intpart != null || frac != null) {
            if(intpart == null || intpart.length() == 0) intpart = "0";
            if(frac != null && frac.length() > 0) {
                intpart += "." + frac;
            }
            number = new BigDecimal(intpart);
        }
        else if(value.length() > 0) {
            number = BigDecimal.ZERO;
        }
        if(number != null && sign != null && sign.equals("-")) {
            number = number.negate();
        }
        return number;
    }

    @Override
    protected CharSequence toInput(BigDecimal num) {
        if(num == null) {
            return null;
        }

        if(scale > 0) {
            // Rounded first, so a fraction never rounds up into the integer part: 1.999 at scale
            // 2 gives "2.00".
            num = num.setScale(scale, RoundingMode.HALF_UP);
        }
        StringBuilder result = new StringBuilder();
        // toBigInteger truncates toward zero, so for -0.5 the integer part is 0 and the minus must
        // be written by hand, while for -1.5 the BigInteger -1 prints its own minus.
        BigInteger intpart = num.toBigInteger();
        if(num.signum() < 0 && intpart.signum() >= 0) {
            result.append('-');
        }
        result.append(intpart);
        // Zeros go after a leading minus, which does not count as a digit: "-5" with a minimum
        // of 3 becomes "-005".
        int signLength = (result.length() > 0 && result.charAt(0) == '-') ? 1 : 0;
        while(result.length() - signLength < printMinIntegerDigits) {
            result.insert(signLength, '0');
        }

        if(scale > 0) {
            result.append(decimalSeparator);
            int fracStartPos = result.length();
            // The fraction has scale digits already: 1.24 at scale 2 gives 0.24, unscaled value 24.
            BigDecimal frac = num.subtract(new BigDecimal(intpart)).abs().setScale(scale, RoundingMode.HALF_UP);
            result.append(frac.unscaledValue());
            // pad the fraction with leading and trailing zeros
            int fracEndPos;
            // A fraction such as 0.05 has unscaled value 5 at scale 2, so one zero is inserted at
            // the fraction start to give "05".
            for(fracEndPos = result.length(); (fracEndPos - fracStartPos) < frac.scale(); ++fracEndPos) {
                result.insert(fracStartPos, '0');
            }
            for(; (fracEndPos - fracStartPos) < scale; ++fracEndPos) {
                result.append('0');
            }
        }
        return result;
    }

    private Pattern compileExpression() {
        StringBuilder sb = new StringBuilder();
        // Integer part is either all zeros or has no leading zero, so "007" fails while "000"
        // passes.
        sb.append("([+-])?(0+|[1-9][0-9]*)?");
        if(scale > 0) {
            sb.append("(?:");
            sb.append(Pattern.quote(Character.toString(decimalSeparator)));
            // At most scale digits after the quoted separator.
            sb.append("([0-9]{1,").append(scale).append("})?");
            sb.append(")?");
        }
        else {
            // An always-empty group keeps group 3 present, capturing "" so fromInput reads
            // scale-zero input the same way.
            sb.append("()");
        }
        return Pattern.compile(sb.toString());
    }

    @Override
    public int compareA(CharSequence a, CharSequence b) {
        // Compares the text as strings, not as numbers.
        return Objects.nullSafeCompare(a != null ? a.toString() : null, b != null ? b.toString() : null);
    }

    @Override
    public ConverterType getType() {
        // A missing or negative lower bound counts as signed; zero or above means unsigned.
        final boolean signed = getLowerBound() == null || getLowerBound().signum() < 0;
        final boolean decimal = scale > 0;
        return decimal ? (signed ? ConverterType.SIGNED_DECIMAL : ConverterType.UNSIGNED_DECIMAL) : (signed ? ConverterType.SIGNED_INTEGER : ConverterType.UNSIGNED_INTEGER);
    }

    @Override
    public InputFilter[] getInputFilters() {
        return inputFilters;
    }
}
