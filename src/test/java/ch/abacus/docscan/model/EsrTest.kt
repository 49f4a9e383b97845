/*
 * Checks how ScanEsrCode parses an ESR coding line: a code and amount, a reference and an account,
 * each ended by a check digit and a separator. It also checks how ScanResultFromEsr maps the line
 * to a ScanResult, including the bank found for the account. The valid line is changed one part at
 * a time to show that each check rejects the whole line with null.
 */
package ch.abacus.docscan.model

import android.app.Application
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.documentscanner.model.structure.ScanEsrCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EsrTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Parts: code 01 plus the amount digits and a check digit before '>', the 27-digit reference
     * before '+', and the nine-digit account before the closing '>'.
     */
    private val line = "0100000123458>210000000003139471430009017+ 010001628>"

    // An ESR line with valid check digits gives amount, reference, account and the account's bank
    @Test
    fun anEsrLineBecomesItsResultWithTheBank() {
        val esr = ScanEsrCode(line)!!
        // The digits 0000012345 are read in hundredths, which gives 123.45, and code 01 gives CHF
        // and a debit.
        assertEquals("123.45", esr.amount)
        assertEquals("CHF", esr.currency)
        assertEquals(ScanEsrCode.TransactionType.debit, esr.transactionType)
        // The nine account digits are grouped two, six, one: 010001628 becomes 01-000162-8.
        assertEquals("01-000162-8", esr.formattedAccount())
        // The reference is grouped as two digits, then fives, with a trailing space.
        assertEquals("21 00000 00003 13947 14300 09017 ", esr.formattedReference())

        val result = ScanResultFromEsr(line, ScanPage(), context)!!
        assertEquals(ScanResult.Source.esr, result.source)
        assertEquals("123.45", result.amount)
        // The ESR account lands in the iban field, unformatted.
        assertEquals("010001628", result.iban)
        assertEquals("210000000003139471430009017", result.reference)
        assertEquals(listOf("PostFinance AG", "Mingerstrasse 20", "3030 Bern"), esr.bank(context)!!.details())
    }

    @Test
    fun everyPartIsCheckedByItsMod10Digit() {
        // Changing a part's last digit without recomputing its mod-10 check voids the line;
        // replaceFirst keeps the edit inside the amount part.
        assertNull(ScanEsrCode(line.replaceFirst("123458>", "123457>")))          // amount
        assertNull(ScanEsrCode(line.replace("09017+", "09018+")))                   // reference
        assertNull(ScanEsrCode(line.replace("010001628>", "010001627>")))           // account
        assertNull(ScanEsrCode(line.dropLast(1)))                                   // no closing '>'
        // Only known code prefixes parse.
        assertNull(ScanEsrCode(line.replaceFirst("01", "99")))                      // unknown code
        // the reference and account may also come as 36 digits without '+'
        assertEquals("010001628", ScanEsrCode(line.replace("+ ", ""))!!.accNum)
    }

    @Test
    fun onlyCodesWithAnOptionalAmountMayLackIt() {
        // Code 042 parses with no amount part, while 011 without an amount is refused.
        val withoutAmount = ScanEsrCode("042>210000000003139471430009017+ 010001628>")!!
        assertNull(withoutAmount.amount)
        assertEquals(ScanEsrCode.TransactionType.debit, withoutAmount.transactionType)
        assertNull(ScanEsrCode("011>210000000003139471430009017+ 010001628>"))
        // Code 21 with an amount gives EUR.
        assertEquals("EUR", ScanEsrCode("2100000123456>210000000003139471430009017+ 010001628>")!!.currency)
    }
}
