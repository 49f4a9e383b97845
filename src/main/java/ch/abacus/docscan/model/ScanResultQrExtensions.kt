/*
 * Turns scanned payment-slip text into a ScanResult for a given page. The QR path parses and
 * validates the text with ScanQRCode. It then copies the creditor fields, amount, IBAN, reference,
 * VAT number and VAT date into the result and adds creditor and debtor contacts built with the
 * context. The ESR path builds a smaller result from ScanEsrCode. Both paths set a new random
 * guid, index 0 and an empty discount list, and return null when the text cannot be read.
 */
package ch.abacus.docscan.model

import android.content.Context
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID

/**
 * Returns null when the text is not a valid QR code. Otherwise each call creates a new result with
 * a new random guid.
 */
fun ScanResultFromQr(qrCode: String, scanPage: ScanPage, context: Context): ScanResult? {
    val code = ScanQRCode.ScanQRCode(qrCode)
    return code?.let {
        var date: ScanResult.Date? = null
        // Only the VAT date from the bill information is used. It fills both date and
        // invoiceDate.
        code.billInfoVatDate()?.let { vatDate ->
            val cal = GregorianCalendar()
            cal.time = vatDate
            // Calendar months are zero-based, ScanResult.Date months one-based.
            date = ScanResult.Date(
                year = cal.get(Calendar.YEAR),
                month = cal.get(Calendar.MONTH) + 1,
                day = cal.get(Calendar.DAY_OF_MONTH),
            )
        }

        // The top-level name and address come from the creditor lines. country falls back to CH
        // when that line is missing or empty, and date stays null without a VAT date.
        val scanResult = ScanResult(
            guid = UUID.randomUUID().toString(),
            scanPageGuid = scanPage.id,
            name = code.field(ScanQRCode.QRField.creditorName),
            streetAddress = code.field(ScanQRCode.QRField.creditorAddressStreet),
            postCode = code.field(ScanQRCode.QRField.creditorAddressPostalCode),
            areaAddress = code.field(ScanQRCode.QRField.creditorAddressTown),
            country = code.field(ScanQRCode.QRField.creditorAddressCountry) ?: "CH",
            amount = code.field(ScanQRCode.QRField.amount),
            date = date,
            vatCode = code.billInfoVatNumber(),
            index = 0,
            source = ScanResult.Source.qrSwiss,
            iban = code.field(ScanQRCode.QRField.iban),
            reference = code.field(ScanQRCode.QRField.reference),
            invoiceDate = date,
            creditor = code.creditorContact(context),
            debitor = code.debitorContact(context),
            discounts = listOf()
        )
        scanResult
    }
}

/**
 * Any exception thrown while building the ESR code or the result gives null, and so does a null
 * code. Apart from the fixed fields, only amount, IBAN (taken from accNum) and reference are
 * filled.
 */
fun ScanResultFromEsr(esrText: String, scanPage: ScanPage, context: Context): ScanResult? {
    try {
        val code = ScanEsrCode(esrText)
        return code?.let {
            val scanResult = ScanResult(
                guid = UUID.randomUUID().toString(),
                scanPageGuid = scanPage.id,
                country = "CH",
                amount = code.amount,
                index = 0,
                source = ScanResult.Source.esr,
                iban = code.accNum,
                reference = code.refNum,
                discounts = listOf()
            )
            scanResult
        }

    } catch (e: Exception) {
        return null
    }

}
