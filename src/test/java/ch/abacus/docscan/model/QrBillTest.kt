/*
 * Checks the Swiss QR-bill side of scanning. ScanQRCode.ScanQRCode parses the newline-separated
 * payload from ScanTestSupport, and ScanResultFromQr turns it into a ScanResult. Also covered are
 * address lookup for unstructured addresses, the //S1 bill information fields and VAT rates, and
 * the text description. Variants are built by bill, which overwrites single lines of the sample
 * payload, so each test changes only the fields it is about.
 */
package ch.abacus.docscan.model

import android.app.Application
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrBillTest {
    private val context = RuntimeEnvironment.getApplication()
    private val lines = ScanTestSupport.qrBill.split("\n")

    private fun bill(vararg fields: Pair<ScanQRCode.QRField, String>) =
        lines.toMutableList().apply { fields.forEach { (field, value) -> this[field.rawValue] = value } }.joinToString("\n")

    // A Swiss QR-bill payload becomes the page's scan result
    @Test
    fun aQrBillPayloadBecomesItsScanResult() {
        val page = ScanPage()
        // The page supplies the result's scanPageGuid, and the context serves the lookups.
        val result = ScanResultFromQr(ScanTestSupport.qrBill, page, context)!!

        assertEquals(ScanResult.Source.qrSwiss, result.source)
        assertEquals(page.id, result.scanPageGuid)
        assertEquals("1949.75", result.amount)
        assertEquals("Robert Schneider AG", result.name)
        assertEquals("CH4431999123000889012", result.iban)
        assertEquals("210000000003139471430009017", result.reference)
        assertEquals(ScanResult.Contact("Robert Schneider AG", "Rue du Lac", "1268", "2501", "Biel", "CH"), result.creditor)
        assertEquals(ScanResult.Contact("Pia-Maria Rutschmann-Schnyder", "Grosse Marktgasse", "28", "9400", "Rorschach", "CH"), result.debitor)
        // bill information //S1: VAT number and VAT date (15 June 2020)
        assertEquals("CHE-106.017.086", result.vatCode)
        // The /30/ digits 106017086 become CHE-106.017.086, and the six /31/ digits are read as
        // year, month and day, two digits each.
        assertEquals(ScanResult.Date(2020, 6, 15), result.invoiceDate)
    }

    @Test
    fun headerAndTrailerAreChecked() {
        // Only version 0200 is accepted.
        assertNull(ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.version to "0100")))
        // The trailer must be EPD.
        assertNull(ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.trailer to "END")))
        // A payload cut short after the header is refused with null.
        assertNull(ScanQRCode.ScanQRCode("SPC\n0200"))
        // CRLF line ends are accepted too.
        assertTrue(ScanQRCode.ScanQRCode(ScanTestSupport.qrBill.replace("\n", "\r\n")) != null)
    }

    @Test
    fun unstructuredAddressesAreLookedUpByTheirPostcodeLine() {
        // the place name may be misread by one letter
        val found = ScanQRCode.ScanQRCode(bill(
            ScanQRCode.QRField.creditorAddressType to "K",
            ScanQRCode.QRField.creditorAddressStreet to "Bahnhofstrasse 1",
            ScanQRCode.QRField.creditorAddressBuildingNumber to "8001 Zürlch"
        ))!!
        // With type K the address comes as two lines. The postcode line "8001 Zürlch" is matched
        // even though one letter is off; postcode, place and country come from the lookup, and the
        // building number is null.
        assertEquals(ScanResult.Contact("Robert Schneider AG", "Bahnhofstrasse 1", null, "8001", "Zürich", "CH"), found.creditorContact(context))
        // a line no postcode matches is kept as it is
        val unknown = ScanQRCode.ScanQRCode(bill(
            ScanQRCode.QRField.creditorAddressType to "K",
            ScanQRCode.QRField.creditorAddressBuildingNumber to "Postfach"
        ))!!
        // When no postcode matches, the second line goes unchanged into the postcode slot, and
        // place and country stay null.
        assertEquals(ScanResult.Contact("Robert Schneider AG", "Rue du Lac", null, "Postfach", null, null), unknown.creditorContact(context))
    }

    @Test
    fun billInformationFieldsAndVatRates() {
        val code = ScanQRCode.ScanQRCode(ScanTestSupport.qrBill)!!
        // /10/ holds the voucher number, and a tag absent from the payload gives null.
        assertEquals("10201409", code.billInfoField(ScanQRCode.BillInfoField.voucherNumber))
        assertNull(code.billInfoField(ScanQRCode.BillInfoField.conditions))
        // one rate: the whole amount; pairs of rate:amount; a group that is not a pair spoils them all
        assertEquals(listOf(BigDecimal("7.7") to BigDecimal("1949.75")), code.billInfoVatRates())
        val pairs = ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.billInformation to "//S1/32/8.1:100;2.6:50"))!!
        assertEquals(listOf(BigDecimal("8.1") to BigDecimal("100"), BigDecimal("2.6") to BigDecimal("50")), pairs.billInfoVatRates())
        val pair = ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.billInformation to "//S1/32/8.1:100"))!!
        assertEquals(listOf(BigDecimal("8.1") to BigDecimal("100")), pair.billInfoVatRates())
        // In "8.1:100;2.6" the second group has no amount, so the whole list is null rather than
        // just the valid pair.
        assertNull(ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.billInformation to "//S1/32/8.1:100;2.6"))!!.billInfoVatRates())
        // a VAT date that is not six digits gives no invoice date
        val yearOnly = ScanResultFromQr(bill(ScanQRCode.QRField.billInformation to "//S1/10/10201409/31/2006"), ScanPage(), context)!!
        // /31/2006 has four digits, so there is no invoice date, but the result itself is still
        // built.
        assertNull(yearOnly.invoiceDate)
        // A five-digit /30/ value gives no VAT number.
        assertNull(ScanQRCode.ScanQRCode(bill(ScanQRCode.QRField.billInformation to "//S1/30/12345"))!!.billInfoVatNumber())
    }

    @Test
    fun theDescriptionPutsEachPartyOnItsOwnLines() {
        val text = ScanQRCode.ScanQRCode(ScanTestSupport.qrBill)!!.qrDescription()
        // The creditor's street and building number share one line, postcode and place share the
        // next, and the country follows after a comma.
        assertTrue(text, text.contains("Creditor:\nRobert Schneider AG\nRue du Lac 1268\n2501 Biel, CH\nDebtor:\nPia-Maria"))
        // The VAT date is written as dd/MM/yyyy.
        assertTrue(text, text.contains("Vat date: 15/06/2020\n"))
    }
}
