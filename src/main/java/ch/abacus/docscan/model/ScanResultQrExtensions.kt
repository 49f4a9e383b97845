package ch.abacus.docscan.model

import android.content.Context
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanQRCode
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID

/**
 * Maps a Swiss QR bill onto ScanResult. Returns null when the text fails ScanQRCode validation.
 */
fun ScanResultFromQr(qrCode: String, scanPage: ScanPage, context: Context): ScanResult? {
    val code = ScanQRCode.ScanQRCode(qrCode)
    return code?.let {
        var date: ScanResult.Date? = null
        // Only the VAT date from the bill information is used. It fills both date1 and
        // invoiceDate.
        code.billInfoVatDate()?.let { vatDate ->
            val cal = GregorianCalendar()
            cal.time = vatDate
            date = ScanResult.Date(
                year = cal.get(Calendar.YEAR),
                month = cal.get(Calendar.MONTH),
                day = cal.get(Calendar.DAY_OF_MONTH),
            )
        }

        val scanResult = ScanResult(
            id = UUID.randomUUID().toString(),
            documentId = scanPage.id,
            created = null,
            name = null,
            sender = code.field(ScanQRCode.QRField.creditorName),
            street = code.field(ScanQRCode.QRField.creditorAddressStreet),
            plz = code.field(ScanQRCode.QRField.creditorAddressPostalCode),
            city = code.field(ScanQRCode.QRField.creditorAddressTown),
            country = code.field(ScanQRCode.QRField.creditorAddressCountry) ?: "CH",
            amount = code.field(ScanQRCode.QRField.amount),
            receiver = null,
            dueDate = null,
            date1 = date,
            realDate = null,
            uidNumber = code.billInfoVatNumber(),
            tags = ArrayList(),
            copies = 0,
            source = ScanResult.Source.qrSwiss,
            iban = code.field(ScanQRCode.QRField.iban),
            esrRefNumber = code.field(ScanQRCode.QRField.reference),
            invoiceDate = date,
            creditorContact = code.creditorContact(context),
            debtorContact = code.debitorContact(context),
            discounts = listOf()
        )
        scanResult
    }
}

/**
 * Builds a ScanResult from an ESR code line, with only the amount, account and reference filled.
 * Any exception thrown while parsing yields null.
 */
fun ScanResultFromEsr(esrText: String, scanPage: ScanPage, context: Context): ScanResult? {
    try {
        val code = ScanEsrCode(esrText)
        return code?.let {
            val scanResult = ScanResult(
                id = UUID.randomUUID().toString(),
                documentId = scanPage.id,
                created = null,
                name = null,
                sender = null,
                street = null,
                plz = null,
                city = null,
                country = "CH",
                amount = code.amount,
                receiver = null,
                dueDate = null,
                date1 = null,
                realDate = null,
                uidNumber = null,
                tags = ArrayList(),
                copies = 0,
                source = ScanResult.Source.esr,
                iban = code.accNum,
                esrRefNumber = code.refNum,
                invoiceDate = null,
                creditorContact = null,
                debtorContact = null,
                discounts = listOf()
            )
            scanResult
        }

    } catch (e: Exception) {
        return null
    }

}
