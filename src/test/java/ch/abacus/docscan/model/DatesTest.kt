/*
 * Checks how ScanDate reads day, month and year tokens into candidate DateValues, and how it picks
 * the best candidate for a page's country and capture date. Candidates are built relative to today
 * in the Zurich zone, so the tests hold whatever day they run.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanDate.DateFormat
import ch.abacus.docscan.model.payloads.ScanDate.DateValues
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DatesTest {
    /**
     * The tokens go in day, month, year order, and the result lists every valid reading, possibly
     * more than one.
     */
    private fun values(day: String, month: String, year: String) = ScanDate.dateValues(listOf(day, month, year))

    @Test
    fun monthsOneToTwelveAndDaysOneToThirtyOneAreRead() {
        assertEquals(listOf(DateValues(2023, 10, 15, DateFormat.Day_Month_Year)), values("15", "10", "2023"))
        // Month names and two-digit years are accepted, and 23 becomes 2023.
        assertEquals(listOf(DateValues(2023, 10, 15, DateFormat.Day_Month_Year)), values("15", "OKT", "23"))
        // day and month may be swapped (US)
        assertEquals(
            listOf(DateValues(2023, 4, 3, DateFormat.Day_Month_Year), DateValues(2023, 3, 4, DateFormat.Month_Day_Year)),
            values("03", "04", "23")
        )
        // A zero day, a zero month or a month over twelve gives no reading at all; the swapped
        // order fails too, since 0 or 15 is no month.
        assertEquals(emptyList<DateValues>(), values("00", "05", "2023"))
        assertEquals(emptyList<DateValues>(), values("15", "00", "2023"))
        assertEquals(emptyList<DateValues>(), values("15", "13", "2023"))
    }

    @Test
    fun theBestDateIsAPlausibleOneForTheCountry() {
        val zurich = TimeZone.getTimeZone("Europe/Zurich")
        // captureDate = now anchors the plausibility window, and the zone and the _CH locale give
        // the country's day-first order.
        val metadata = ScanPageMetaData().apply { timeZone = zurich.id; localeCode = "_CH"; captureDate = Date() }
        val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = zurich }
        fun date(daysFromNow: Int, format: DateFormat = DateFormat.Day_Month_Year): DateValues {
            val c = Calendar.getInstance(zurich)
            c.add(Calendar.DAY_OF_YEAR, daysFromNow)
            // Calendar months count from zero, hence the +1.
            return DateValues(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), format)
        }
        fun best(vararg dates: DateValues) =
            ScanDate(matchedText = "", dates = dates.toMutableList()).bestDate(metadata)?.let { day.format(it) }

        // the later date is read month first, which the country doesn't use
        assertEquals(day.format(date(-7).date(zurich)), best(date(-7), date(-3, DateFormat.Month_Day_Year)))
        // not in the future, not more than two years before the capture
        assertNull(best(date(30)))
        // 3·365 = 1095 days back lies beyond the two-year limit.
        assertNull(best(date(-3 * 365)))
    }
}
