/*
 * Tests the totals rule and the scan result step on pages built by hand, without OCR. The line
 * helper adds words, lines and tagged n-grams to one shared page. Each test calls the main of
 * StepTagTotals and/or StepGenerateScanResult directly on the calling thread, then reads the roles
 * on the returned tags and the page's scan result.
 */
package ch.abacus.docscan.pipeline

import android.app.Application
import ch.abacus.docscan.model.add
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.ScanTextSize
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TotalsRuleTest {
    private val context = RuntimeEnvironment.getApplication()
    private val page = ScanPage()
    /**
     * This keyword's size probabilities set the amount-due weight of an amount on its line: 0.9
     * when that line's text is large.
     */
    private val total = ScanKeyword(matchedText = "TOTAL", matchScore = 5, lengthDiff = 0, keyword = "TOTAL",
        sizeProbability = mapOf(ScanTextSize.small to 0.3f, ScanTextSize.medium to 0.6f, ScanTextSize.large to 0.9f),
        keywordClass = "total", normalized = "total", language = "de", locationType = null)

    // A recognised line: one word per text, each with a one-word n-gram carrying the payload's tag
    private fun line(size: ScanTextSize, vararg words: Pair<String, ScanTagPayload?>): List<ScanTag> {
        val line = ScanLine()
        // Each new line sits 40 units below the previous one, counted from the lines already on
        // the page, so lines keep the order they were added in.
        val y = 40f * page.structure.lines.size
        // Only words given a payload yield a tag, so the returned list skips the others and its
        // indices count tagged words only; the x position still uses each word's place on the
        // line.
        return words.mapIndexedNotNull { i, (text, payload) ->
            val word = ScanWord(frame = CGRect(CGPoint(100f * i, y), CGSize(80f, 20f)), text = text)
            line.add(word)
            page.structure.words.add(word)
            val nGram = ScanNGram(listOf(word.guid), line, 10f).apply { textSize = size }
            word.ngrams.add(nGram)
            payload?.let { ScanTag(1f, it, text, nGram, word.frame).also { tag -> nGram.tags.add(tag) } }
        }.also { page.structure.lines.add(line) }
    }

    // The amount on the TOTAL line is the amount due and goes into the scan result
    @Test
    fun theAmountNextToTotalIsTheAmountDue() {
        val coffee = line(ScanTextSize.small, "Cappuccino" to null, "4.80" to ScanAmount(value = "4.80", currency = null)).single()
        val due = line(ScanTextSize.large, "TOTAL" to total, "12.50" to ScanAmount(value = "12.50", currency = "CHF"))[1]

        StepTagTotals(page, context, "session").main()
        // The amount on the TOTAL line takes the keyword's large-text probability, 0.9.
        assertEquals(0.9f, due.roles[Role.amountDue]!!, 0.001f)
        // no keyword on or above its line: the size of the text alone
        assertEquals(ScanTextSize.small.pAmountDue, coffee.roles[Role.amountDue]!!, 0.001f)

        StepGenerateScanResult(page, context, "session").main()
        assertEquals("12.50", page.scanResult!!.amount)
        // The country comes out as CH although this test sets no locale code on the page.
        assertEquals("CH", page.scanResult!!.country)
    }

    // A total in euros on a Swiss receipt counts a tenth
    @Test
    fun aTotalInTheWrongCurrencyForTheCountryCountsLittle() {
        page.metadata.localeCode = "_CH"
        // Worked value: the keyword gives 0.9 for large text, and a currency word that does not
        // fit the Swiss locale divides it by ten, giving 0.09.
        val due = line(ScanTextSize.large, "TOTAL" to total, "EURO" to null, "12.50" to ScanAmount(value = "12.50", currency = null))[1]
        StepTagTotals(page, context, "session").main()
        assertEquals(0.09f, due.roles[Role.amountDue]!!, 0.001f)
    }

    // A date that can't be the receipt's (after today) doesn't hide a valid one
    @Test
    fun aValidDateIsFoundBesideOneThatDoesNotResolve() {
        fun day(daysFromNow: Int) = Calendar.getInstance(TimeZone.getTimeZone("Europe/Zurich")).apply { add(Calendar.DAY_OF_YEAR, daysFromNow) }
        // Calendar months start at zero, hence the plus one for the day-month-year value.
        fun scanDate(c: Calendar) = ScanDate(matchedText = "", dates = mutableListOf(ScanDate.DateValues(
            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), ScanDate.DateFormat.Day_Month_Year)))
        val lastWeek = day(-7)
        // Thirty days ahead lies after today and can't be the receipt's date; it is added first,
        // so the result shows it is passed over rather than ending the search.
        line(ScanTextSize.small, "next month" to scanDate(day(30)))
        line(ScanTextSize.small, "last week" to scanDate(lastWeek))

        StepGenerateScanResult(page, context, "session").main()
        assertEquals(ScanResult.Date(lastWeek.get(Calendar.YEAR), lastWeek.get(Calendar.MONTH) + 1, lastWeek.get(Calendar.DAY_OF_MONTH)), page.scanResult!!.date)
    }
}
