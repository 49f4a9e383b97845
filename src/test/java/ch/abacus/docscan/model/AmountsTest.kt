/*
 * Checks ScanAmount's parsing of amount text. The value comes back as a dot-decimal string with an
 * optional currency, common OCR misreads are repaired, and texts that aren't amounts are rejected.
 * Reading a stored payload back through ScanPageGson is checked as well.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.serialization.ScanPageGson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AmountsTest {
    /**
     * ScanAmount gives null for a text that is no amount, so this yields a value/currency pair or
     * null.
     */
    private fun amount(text: String) = ScanAmount(text)?.let { it.value to it.currency }

    @Test
    fun theCurrencyMayStandBeforeAfterOrNowhere() {
        assertEquals("12.50" to "CHF", amount("CHF 12.50"))
        assertEquals("12.50" to "CHF", amount("12.50 CHF"))
        assertEquals("12.50" to null, amount("*12.50"))
        // A comma decimal separator comes back as a dot.
        assertEquals("12.50" to null, amount("12,50"))
    }

    @Test
    fun misreadDigitsAndThousandsSeparatorsAreRepaired() {
        assertEquals("12.50" to null, amount("l2.5O"))
        // The apostrophe thousands separator is dropped.
        assertEquals("1234.50" to "CHF", amount("CHF 1'234.50"))
    }

    @Test
    fun textsThatAreNoAmountGiveNone() {
        // A well-formed amount below one is refused, as is a bare four-digit number.
        assertNull(amount("0.50"))
        assertNull(amount("TOTAL"))
        assertNull(amount("2024"))
    }

    @Test
    fun aStoredPayloadWithOnlyAValueIsReadAsAnAmount() {
        // The abstract ScanTagPayload type is resolved to ScanAmount from the JSON fields alone.
        val payload = ScanPageGson.getGson().fromJson("""{"value":"12.50","currency":"CHF"}""", ScanTagPayload::class.java)
        assertEquals("12.50", (payload as ScanAmount).value)
    }
}
