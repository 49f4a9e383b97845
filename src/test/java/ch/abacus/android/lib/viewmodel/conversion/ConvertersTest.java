/*
 * Checks the converters that forms use between text and typed values, in both directions. Each
 * call reports problems into the shared errors set instead of throwing, and it returns null when
 * the text cannot be converted. The tests cover the printing format, rounding, bounds, int
 * overflow, duration separators and key mapping. They also check ConverterFilter, which rejects an
 * edit when the text it would produce does not convert.
 */
package ch.abacus.android.lib.viewmodel.conversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.SpannedString;
import android.util.SparseArray;

import ch.abacus.android.lib.viewmodel.conversion.numeric.BigDecimalConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.IntegerConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.selection.IntMapConverter;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.text.ConverterFilter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * The converters the forms rest on: text to value and back, bounds, errors, input filters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvertersTest {

    /**
     * JUnit creates a new instance for each test, so this set starts empty in every test; the
     * tests clear it between checks.
     */
    private final Set<ValidationError> errors = new HashSet<>();

    @Test
    public void bigDecimalPrintsAndParses() {
        // getType below confirms a signed decimal, and the printed values show two fraction
        // digits.
        BigDecimalConverter converter = new BigDecimalConverter(true, null, null, 2);
        converter.setPrintMinIntegerDigits(3);
        // The integer part is padded to three digits and the fraction to two, so -5 prints as
        // "-005.00".
        assertEquals("-005.00", converter.convertBack(new BigDecimal("-5"), errors).toString());
        // 1.999 at two fraction digits rounds up to 2.00 and prints as "002.00".
        assertEquals("002.00", converter.convertBack(new BigDecimal("1.999"), errors).toString());
        // The minus sign is kept for values between -1 and 0.
        assertEquals("-000.50", converter.convertBack(new BigDecimal("-0.5"), errors).toString());
        // A sign without integer digits parses; BigDecimal.equals compares scale too, so the
        // result has scale 1.
        assertEquals(new BigDecimal("-0.5"), converter.convert("-.5", errors));
        assertTrue(errors.isEmpty());

        // three fraction digits do not fit scale 2: the filter rejects the edit
        assertEquals("", converter.getInputFilters()[0].filter("9", 0, 1, new SpannedString("1.23"), 4, 4));
        assertEquals(ConverterType.SIGNED_DECIMAL, converter.getType());
    }

    @Test
    public void fixedPointBoundsAndOverflowAreErrors() {
        // getType below shows that false gives the unsigned type; the values 7 and 11 exercise the
        // bounds 0 and 10.
        IntegerConverter integer = new IntegerConverter(false, 0, 10);
        assertEquals(Integer.valueOf(7), integer.convert("7", errors));
        assertEquals(ConverterType.UNSIGNED_INTEGER, integer.getType());
        // 11 is above the bound of 10, which is one error.
        integer.convert("11", errors);
        assertEquals(1, errors.size());
        errors.clear();
        // 99999999999 is beyond the int range, so the result is null and an error is recorded.
        assertNull(new IntegerConverter().convert("99999999999", errors));
        assertFalse(errors.isEmpty());
        errors.clear();
        // Empty text is an error for this converter.
        integer.convert("", errors);
        assertEquals(1, errors.size());

        LongFixedPointConverter money = new LongFixedPointConverter(true, null, null, 2, 2);
        // With two fraction digits, "12.34" is stored as the long 1234, and it prints back the
        // same way.
        assertEquals(Long.valueOf(1234), money.convert("12.34", errors));
        assertEquals("12.34", money.convertBack(1234L, errors).toString());
    }

    @Test
    public void durationsNeedTheirSeparators() {
        DurationConverter clock = new DurationConverter(DurationConverter.Format.HH_MM_SS_SSS);
        // 1 h, 2 min, 3 s and 4 ms give 3600000 + 120000 + 3000 + 4 = 3723004 ms.
        assertEquals(Long.valueOf(3723004), clock.convert("01:02:03.004", errors));
        assertEquals("01:02:03.004", clock.convertBack(3723004L, errors));
        // An 'x' where '.' belongs fails the whole value: null and one error.
        assertNull(clock.convert("01:02:03x004", errors));
        assertEquals(1, errors.size());

        DurationConverter hours = new DurationConverter(DurationConverter.Format.DEC);
        // DEC reads decimal hours: 1.5 h is 5400000 ms, which prints back with two fraction digits
        // as "1.50".
        assertEquals(Long.valueOf(5400000), hours.convert("1.5", errors));
        assertEquals("1.50", hours.convertBack(5400000L, errors));
    }

    @Test
    public void converterFilterRejectsUnconvertibleEdits() {
        ConverterFilter<Integer> filter = new ConverterFilter<>(new IntegerConverter(true, 0, 99));
        // Inserting "5" after "4" gives "45", inside 0..99; null keeps the edit as typed.
        assertNull(filter.filter("5", 0, 1, new SpannedString("4"), 1, 1));
        // "4x" is not a number, so the empty string replaces the typed text.
        assertEquals("", filter.filter("x", 0, 1, new SpannedString("4"), 1, 1));
        // "455" is above 99 and is rejected in the same way.
        assertEquals("", filter.filter("5", 0, 1, new SpannedString("45"), 2, 2));
    }

    @Test
    public void intMapConverterMapsKeysBothWays() {
        SparseArray<String> mapping = new SparseArray<>();
        mapping.put(1, "one");
        mapping.put(2, "two");
        Converter<Integer, String> converter = new IntMapConverter<>(mapping);
        assertEquals("two", converter.convert(2, errors));
        assertEquals(Integer.valueOf(1), converter.convertBack("one", errors));
        // A value that has no key maps back to null.
        assertNull(converter.convertBack("three", errors));
        assertEquals(0, converter.compareB("one", "one"));
    }
}
