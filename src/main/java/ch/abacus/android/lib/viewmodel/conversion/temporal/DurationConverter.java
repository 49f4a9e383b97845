/*
 * Converts typed duration text to a millisecond Long and back, in clock layouts or as a decimal
 * count of a time unit. The constructor picks the regex and the group indexes once, and they then
 * drive both directions. convert matches the whole input and either sums the clock parts or scales
 * the decimal into milliseconds. convertBack splits milliseconds into the same layout.
 */
package ch.abacus.android.lib.viewmodel.conversion.temporal;

import android.text.InputFilter;
import android.text.format.DateUtils;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.common.math.IntMath;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class DurationConverter implements FixedPointConverter<CharSequence, Long> {

    /**
     * Equals the four fractional digits that FORMAT_DEC accepts.
     */
    public static final int DEC_MAX_FRACTION_DIGITS = 4;

    /**
     * Every field is optional, so partial input such as "12:" or "1:3" still matches while the
     * user is typing.
     */
    private static final Pattern FORMAT_HH_MM_SS_SSS = Pattern.compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?(:([0-5][0-9]?|[0-9])?(\\.([0-9]{3})?)?)?)?");
    /**
     * Same as the millisecond pattern without the fraction; groups 1, 3 and 5 capture hours,
     * minutes and seconds.
     */
    private static final Pattern FORMAT_HH_MM_SS = Pattern.compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?(:([0-5][0-9]?|[0-9])?)?)?");
    /**
     * Groups 1 and 3 capture hours and minutes.
     */
    private static final Pattern FORMAT_HH_MM = Pattern.compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?)?");
    /**
     * The outer group is non-capturing, so the integer part stays in group 1 and the fraction in
     * group 2.
     */
    private static final Pattern FORMAT_DEC = Pattern.compile("([0-9]{0,4})(?:\\.([0-9]{0,4}))?"); // Allow zero fraction digits to handle a trailing decimal point

    public enum Format {
        HH_MM_SS_SSS, HH_MM_SS, HH_MM, DEC
    }

    private final Format format;
    private Pattern pattern;

    /**
     * A value of -1 marks a part the format lacks. convert skips that part, and convertBack reads
     * secondGroup and millisecondGroup to choose the output layout.
     */
    private int hourGroup = -1;
    private int minuteGroup = -1;
    private int secondGroup = -1;
    private int millisecondGroup = -1;

    /**
     * Set only for DEC; for clock formats these stay -1 and decTimeUnit stays null.
     */
    private int decIntegerGroup = -1;
    private int decFractGroup = -1;
    private int decFractDigits = -1;
    private TimeUnit decTimeUnit;

    public DurationConverter(final Format format, @Nullable final Integer digits, @Nullable final TimeUnit timeUnit) {
        super();
        // digits and timeUnit only apply to DEC, so passing either one with a clock format is
        // rejected.
        if (format != Format.DEC && (digits != null || timeUnit != null)) {
            throw new IllegalArgumentException();
        }
        this.format = format;
        // @formatter:off
        switch (format) {
        // @formatter:on

            case HH_MM_SS_SSS:
                this.pattern = FORMAT_HH_MM_SS_SSS;
                this.hourGroup = 1;
                this.minuteGroup = 3;
                this.secondGroup = 5;
                this.millisecondGroup = 7;
                break;
            case HH_MM_SS:
                this.pattern = FORMAT_HH_MM_SS;
                this.hourGroup = 1;
                this.minuteGroup = 3;
                this.secondGroup = 5;
                break;
            case HH_MM:
                this.pattern = FORMAT_HH_MM;
                this.hourGroup = 1;
                this.minuteGroup = 3;
                break;
            case DEC:
                this.pattern = FORMAT_DEC;
                // Defaults are hours with two fractional digits.
                this.decTimeUnit = timeUnit == null ? TimeUnit.HOURS : timeUnit;
                this.decFractDigits = digits != null ? digits : 2;
                this.decIntegerGroup = 1;
                this.decFractGroup = 2;
                break;
            default:
                throw new IllegalArgumentException("Unimplemented format: " + format);
        }
    }

    public DurationConverter(final Format format) {
        this(format, null, null);
    }

    @Override
    public Long convert(final CharSequence chars, final Set<ValidationError> errors) {
        // Empty input yields null with no error.
        if (chars == null || chars.length() == 0) {
            return null;
        }

        final Matcher matcher = pattern.matcher(chars);
        // matches() requires the whole input to fit, but partial entries such as "12:" still pass.
        if (matcher.matches()) {
            // @formatter:off
            switch (format) {
            // @formatter:on

                case HH_MM_SS_SSS:
                case HH_MM_SS:
                case HH_MM:
                    try {
                        // group() returns null when an optional group did not take part; "12"
                        // leaves the minutes null, and they count as undefined.
                        final String hoursString = hourGroup >= 0 ? matcher.group(hourGroup) : null;
                        final String minutesString = minuteGroup >= 0 ? matcher.group(minuteGroup) : null;
                        final String secondsString = secondGroup >= 0 ? matcher.group(secondGroup) : null;
                        final String milliSecondsString = millisecondGroup >= 0 ? matcher.group(millisecondGroup) : null;

                        final boolean hoursDefined = !StringUtils.isNullOrEmpty(hoursString);
                        final boolean minutesDefined = !StringUtils.isNullOrEmpty(minutesString);
                        final boolean secondsDefined = !StringUtils.isNullOrEmpty(secondsString);
                        final boolean milliSecondsDefined = !StringUtils.isNullOrEmpty(milliSecondsString);

                        // Example for HH_MM_SS with "1:30:05": 1*3600000 + 30*60000 + 5*1000 =
                        // 5405000 ms.
                        final long duration = (hoursDefined ? Long.parseLong(hoursString) * DateUtils.HOUR_IN_MILLIS : 0)
                                + (minutesDefined ? Long.parseLong(minutesString) * DateUtils.MINUTE_IN_MILLIS : 0)
                                + (secondsDefined ? Long.parseLong(secondsString) * DateUtils.SECOND_IN_MILLIS : 0)
                                + (milliSecondsDefined ? Long.parseLong(milliSecondsString) : 0);

                        // Input such as ":" matches with every part empty and returns null without
                        // an error.
                        return hoursDefined || minutesDefined || secondsDefined || milliSecondsDefined ? Long.valueOf(duration) : null;
                    } catch (final NumberFormatException numberFormatException) {
                        if (errors != null) {
                            errors.add(new ValidationError(ValidationError.Severity.ERROR, "Invalid number format"));
                        }
                    }
                    break;
                case DEC:
                    final String integerDigits = decIntegerGroup >= 0 ? matcher.group(decIntegerGroup) : null;
                    final String fractionalDigits = decFractGroup >= 0 ? matcher.group(decFractGroup) : null;

                    final boolean integerDigitsDefined = !StringUtils.isNullOrEmpty(integerDigits);
                    final boolean fractionalDigitsDefined = !StringUtils.isNullOrEmpty(fractionalDigits);

                    // Input such as "." matches with both parts empty and gives null.
                    if (!integerDigitsDefined && !fractionalDigitsDefined) {
                        return null;
                    } else {
                        final String integerValue = StringUtils.isNullOrEmpty(integerDigits) ? "0" : integerDigits;
                        final String fractionalValue = StringUtils.isNullOrEmpty(fractionalDigits) ? "0" : fractionalDigits;
                        // An empty side becomes "0", so ".5" parses as 0.5. Rounding is half up to
                        // decFractDigits, so "1.125" at two digits becomes 1.13.
                        final BigDecimal fixedPointValue = new BigDecimal(integerValue + "." + fractionalValue).setScale(decFractDigits, RoundingMode.HALF_UP);
                        // The unscaled value is converted so that no precision is lost before the
                        // point moves back. Example "1.5" in hours with two digits: unscaled 150,
                        // 150 h = 540000000 ms, moved two places left gives 5400000 ms. longValue
                        // drops any fraction of a millisecond.
                        return BigDecimal.valueOf(decTimeUnit.toMillis(fixedPointValue.unscaledValue().longValue())).movePointLeft(fixedPointValue.scale()).longValue();
                    }
                default:
                    throw new IllegalStateException("unimplemented format: " + format);
            }

        } else {
            // An input that does not match adds an error and returns null.
            if (errors != null) {
                errors.add(new ValidationError(ValidationError.Severity.ERROR, "Invalid format"));
            }
        }
        return null;
    }

    @Override
    public CharSequence convertBack(final Long value, final Set<ValidationError> errors) {
        if (value == null) {
            return null;
        } else {
            // @formatter:off
            switch (format) {
            // @formatter:on
                case HH_MM_SS_SSS:
                case HH_MM_SS:
                case HH_MM:
                    // Example 5405123 ms: hours 1, minutes 1805123/60000 = 30, seconds 5123/1000 =
                    // 5, millis 123, giving "01:30:05.123". Hours are padded to at least two
                    // digits but never capped.
                    final long hours = value / DateUtils.HOUR_IN_MILLIS;
                    final long minutes = (value % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS;
                    final long seconds = (value % DateUtils.MINUTE_IN_MILLIS) / DateUtils.SECOND_IN_MILLIS;
                    final long millis = value % DateUtils.SECOND_IN_MILLIS;
                    // A missing second group means HH_MM, and a missing millisecond group means
                    // HH_MM_SS. The parts not shown are truncated, not rounded.
                    if (secondGroup < 0) {
                        return String.format(Locale.US, "%02d:%02d", hours, minutes);
                    } else if (millisecondGroup < 0) {
                        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
                    } else {
                        return String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, millis);
                    }
                case DEC:
                    // Truncates to whole units.
                    final long integer = decTimeUnit.convert(value, TimeUnit.MILLISECONDS);
                    final long milliPerUnit = decTimeUnit.toMillis(1);
                    // Example 5400000 ms in hours with two digits: the remainder 1800000 times
                    // 100, divided by 3600000, gives 50, so the text is "1.50". The fraction is
                    // truncated.
                    final long fractional = (value % milliPerUnit * IntMath.pow(10, decFractDigits)) / milliPerUnit;
                    // With zero digits the pattern prints only the integer, and String.format
                    // ignores the unused fractional argument.
                    return String.format(Locale.US, "%01d" + (decFractDigits > 0 ? ".%0" + decFractDigits + "d" : ""), integer, fractional);
                default:
                    throw new IllegalStateException("unimplemented format: " + format);
            }
        }
    }

    @Override
    public int compareA(final CharSequence valueA, final CharSequence valueB) {
        return Objects.nullSafeStringRepresentationCompare(valueA, valueB);
    }

    @Override
    public int compareB(final Long valueA, final Long valueB) {
        return Objects.nullSafeCompare(valueA, valueB);
    }

    /**
     * Clock layouts are reported as temporal and DEC as an unsigned decimal.
     */
    @Override
    public ConverterType getType() {
        // @formatter:off
        switch (format) {
        // @formatter:on
            case HH_MM_SS_SSS:
            case HH_MM_SS:
            case HH_MM:
                return ConverterType.TEMPORAL;
            case DEC:
                return ConverterType.UNSIGNED_DECIMAL;
            default:
                throw new IllegalStateException("unimplemented format: " + format);
        }
    }

    @Override
    public InputFilter[] getInputFilters() {
        return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }

    /**
     * Clock layouts report hours; DEC reports its configured unit.
     */
    public TimeUnit getTimeUnit() {
        // @formatter:off
        switch (format) {
        // @formatter:on
            case HH_MM_SS_SSS:
            case HH_MM_SS:
            case HH_MM:
                return TimeUnit.HOURS;
            case DEC:
                return decTimeUnit;
            default:
                throw new IllegalStateException("unimplemented format: " + format);
        }
    }

    @Override
    public int getScale() {
        // Returns 0 for every format, whatever decFractDigits holds.
        return 0;
    }
}
