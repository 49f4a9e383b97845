/*
 * Parses the text of a Swiss QR-bill payment code into a ScanQRCode and reads its fields back out
 * as strings, dates, VAT data, address rows and contacts. The text is split into lines. Every
 * reader goes through field, which indexes those lines by QRField.rawValue and turns missing or
 * empty lines into null. Bill information is one line of slash-delimited tags that billInfoField
 * slices apart, and the date, VAT number and VAT rate readers build on it. The description and
 * address helpers combine these readers into display text, and the contact builders fall back to a
 * Plz lookup for unstructured addresses.
 */
package ch.abacus.docscan.model

import android.content.Context
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.ScanQRCode
import java.math.BigDecimal
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Returns null unless the parsed lines pass validate. rawText keeps the unmodified input, and only
 * lines is used for field lookups.
 */
fun ScanQRCode.Companion.ScanQRCode(text: String): ScanQRCode? {
    val qrCode = ScanQRCode()

    qrCode.rawText = text
    // Carriage returns are stripped before splitting, so CRLF and LF input give the same lines. A
    // trailing newline yields an extra empty line, which field reads as null.
    val lines =
        text.replace("\r", "").split("\n")
    qrCode.lines = lines

    if (qrCode.validate().not()) {
        return null
    }

    return qrCode
}

/**
 * Reads the line at the field's rawValue index. An index past the last line and an empty line both
 * give null, so callers never receive an empty string.
 */
fun ScanQRCode.field(type: ScanQRCode.QRField): String? {
    if (type.rawValue >= lines.size) {
        return null
    }
    return lines[type.rawValue].let { line ->
        if (line == "") {
            return@let null
        }
        return@let line
    }
}

/**
 * Requires the header lines to read exactly SPC and 0200 and the trailer line to read EPD. If the
 * text has fewer lines than the trailer's index, field returns null and validation fails.
 */
fun ScanQRCode.validate(): Boolean {
    if (field(ScanQRCode.QRField.qrType) != "SPC") {
        return false
    }
    if (field(ScanQRCode.QRField.version) != "0200") {
        return false
    }
    if (field(ScanQRCode.QRField.trailer) != "EPD") {
        return false
    }
    return true
}

/**
 * Only address type S counts as structured, with separate street, number, postcode, town and
 * country lines. Any other value or a missing line is treated as unstructured.
 */
fun ScanQRCode.creditorAddressStructured(): Boolean {
    return field(ScanQRCode.QRField.creditorAddressType) == "S"
}

fun ScanQRCode.debtorAddressStructured(): Boolean {
    return field(ScanQRCode.QRField.debtorAddressType) == "S"
}

/**
 * True only when the bill information line exists and starts with //S1. A missing line gives
 * false.
 */
fun ScanQRCode.billInfoStructured(): Boolean {
    return field(ScanQRCode.QRField.billInformation)?.startsWith("//S1") ?: false
}

/**
 * Finds the first /tag/ occurrence and returns the text after it, up to the next slash or the end
 * of the line. For example, with billInfo //S1/10/X/11/Y and tag 10, startIndex is 4 and the
 * delimiter is 4 characters long. takeLast then keeps the last 14 - 8 = 6 characters, X/11/Y, and
 * cutting at the slash gives X. A tag followed directly by a slash gives null.
 */
fun ScanQRCode.billInfoField(type: ScanQRCode.BillInfoField): String? {
    val billInfo = field(ScanQRCode.QRField.billInformation) ?: return null
    val delimField = "/${type.rawValue}/"
    val startIndex = billInfo.indexOf(delimField)
    if (startIndex == -1) {
        return null
    }
    var trimmed = billInfo.takeLast(billInfo.length - (startIndex + delimField.length))
    val endIndex = trimmed.indexOf("/")
    if (endIndex != -1) {
        trimmed = trimmed.take(endIndex)
    }
    if (trimmed.isEmpty()) {
        return null
    }
    return trimmed
}

fun ScanQRCode.billInfoVoucherDate(): Date? {
    return billInfoField(ScanQRCode.BillInfoField.voucherDate)?.let {
        try {
            // The pattern reads a two-digit year, then month and day, so 210315 gives 15 March
            // 2021. Text that fails to parse gives null instead of throwing.
            SimpleDateFormat("yyMMdd").parse(it)
        } catch (error: ParseException) {
            null
        }
    }
}

fun ScanQRCode.billInfoVatDate(): Date? {
    return billInfoField(ScanQRCode.BillInfoField.vatDate)?.let {
        try {
            // Uses the same yyMMdd parsing as the voucher date, applied to the VAT date tag.
            SimpleDateFormat("yyMMdd").parse(it)
        } catch (error: ParseException) {
            null
        }
    }
}

/**
 * Only a nine-character value is formatted. For example, 123456789 becomes CHE-123.456.789, with
 * take(6).takeLast(3) giving the middle block. Any other length makes the whole function return
 * null.
 */
fun ScanQRCode.billInfoVatNumber(): String? {
    return billInfoField(ScanQRCode.BillInfoField.vatNumber)?.let {
        if (it.length != 9) {
            return null
        }
        return "CHE-${it.take(3)}.${it.take(6).takeLast(3)}.${it.takeLast(3)}"
    }
}

fun ScanQRCode.billInfoVatRates(): List<Pair<BigDecimal, BigDecimal>>? {
    val str = billInfoField(ScanQRCode.BillInfoField.vatDetails) ?: return null
    // The pairs are separated by ";" and each is written as rate:amount. A lone entry without ":"
    // is read as a rate only.
    val groups = str.split(";")

    // A single rate without an amount applies to the whole bill amount
    if (groups.size == 1 && !groups[0].contains(":")) {
        return try {
            val rate = BigDecimal(groups[0])
            // A missing amount line counts as zero, so a lone rate of 8.1 gives the single pair
            // (8.1, 0). A rate or amount that is not a valid number gives null.
            val total = BigDecimal(field(ScanQRCode.QRField.amount) ?: "0")
            return listOf(Pair(rate, total))
        } catch (error: NumberFormatException) {
            null
        }
    }

    val values = groups.mapNotNull { group ->
        val values = group.split(":")
        // This return leaves billInfoVatRates itself, so one group that does not split into
        // exactly two parts makes the whole result null. A group with an unparsable number is only
        // dropped by mapNotNull. For example, 8.1:100;2.6:50 gives (8.1, 100) and (2.6, 50).
        if (values.size != 2) {
            return null
        }
        return@mapNotNull try {
            return@mapNotNull Pair(BigDecimal(values[0]), BigDecimal(values[1]))
        } catch (error: NumberFormatException) {
            null
        }
    }
    // An empty list is reported as null, so callers see either null or at least one pair.
    if (values.isEmpty()) {
        return null
    }
    return values
}

/**
 * Builds a multi-line summary: optional amount, currency, IBAN and reference lines, then the
 * creditor and debtor blocks, then bill information only when it is structured. Missing fields are
 * skipped rather than printed blank.
 */
fun ScanQRCode.qrDescription(): String {
    var strs = ""

    field(ScanQRCode.QRField.amount)?.let {
        strs += "Amount: $it\n"
    }

    field(ScanQRCode.QRField.currency)?.let {
        strs += "Currency: $it\n"
    }

    field(ScanQRCode.QRField.iban)?.let {
        strs += "IBAN: $it\n"
    }

    field(ScanQRCode.QRField.reference)?.let {
        strs += "Reference: $it\n"
    }

    strs += "Creditor:\n"
    strs += creditorDetailsString()

    // The creditor block does not end with a newline, so the debtor heading starts with one.
    strs += "\nDebtor:\n"
    strs += debtorDetailsString()

    if (billInfoStructured()) {
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy")

        strs += "\nBill information:\n"
        billInfoField(ScanQRCode.BillInfoField.voucherNumber)?.let {
            strs += "Voucher number: $it\n"
        }
        billInfoVoucherDate()?.let {
            strs += "Voucher date: ${dateFormatter.format(it)}\n"
        }
        billInfoVatDate()?.let {
            strs += "Vat date: ${dateFormatter.format(it)}\n"
        }
        billInfoVatNumber()?.let {
            strs += "VAT number: $it\n"
        }
        billInfoField(ScanQRCode.BillInfoField.customerReference)?.let {
            strs += "Customer Reference: $it\n"
        }

        // Each pair prints its rate with a percent sign and then its amount, for example Vat rate
        // 8.1% amount: 100.
        billInfoVatRates()?.forEach { (rate, amount) ->
            strs += "Vat rate $rate% amount: $amount\n"
        }
    }

    return strs
}

/**
 * Puts the name on its own line if present, then the address rows joined by newlines, with no
 * trailing newline.
 */
fun ScanQRCode.debtorDetailsString(): String {
    var strs = ""

    field(ScanQRCode.QRField.debtorName)?.let {
        strs += "$it\n"
    }

    strs += debtorAddress().joinToString(prefix = "", separator = "\n", postfix = "")

    return strs
}

/**
 * Uses the same layout as debtorDetailsString, with the creditor name and address.
 */
fun ScanQRCode.creditorDetailsString(): String {
    var strs = ""

    field(ScanQRCode.QRField.creditorName)?.let {
        strs += "$it\n"
    }

    strs += creditorAddress().joinToString(prefix = "", separator = "\n", postfix = "")

    return strs
}

/**
 * A structured address gives up to two rows: street plus building number, and postcode plus town
 * plus a comma and the country, for example Main 1 and 8000 Town, CH. Town and country appear only
 * when a postcode exists, and the number appears only when a street exists. An unstructured
 * address lists the street and building-number lines as they stand.
 */
fun ScanQRCode.creditorAddress(): List<String> {
    val strs = mutableListOf<String>()

    if (creditorAddressStructured()) {
        field(ScanQRCode.QRField.creditorAddressStreet)?.let { firstAddressRow ->
            var streetRow = firstAddressRow
            field(ScanQRCode.QRField.creditorAddressBuildingNumber)?.let {
                streetRow += " $it"
            }
            strs.add(streetRow)
        }

        field(ScanQRCode.QRField.creditorAddressPostalCode)?.let { firstAddressRow ->
            var secondRow = firstAddressRow
            field(ScanQRCode.QRField.creditorAddressTown)?.let {
                secondRow += " $it"
            }
            field(ScanQRCode.QRField.creditorAddressCountry)?.let {
                secondRow += ", $it"
            }
            strs.add(secondRow)
        }
    } else {
        field(ScanQRCode.QRField.creditorAddressStreet)?.let {
            strs.add(it)
        }
        field(ScanQRCode.QRField.creditorAddressBuildingNumber)?.let {
            strs.add(it)
        }
    }

    return strs
}

/**
 * In unstructured addresses the building-number line holds the second free-text line, so it is
 * passed to Plz as a postcode lookup. If no contact is built, the fallback keeps the raw line as
 * postCode.
 */
fun ScanQRCode.creditorContact(context: Context): ScanResult.Contact {
    var contact: ScanResult.Contact? = null
    // A structured address maps each line directly to a contact field, without any lookup.
    if (creditorAddressStructured()) {
        contact = ScanResult.Contact(
            name = field(ScanQRCode.QRField.creditorName),
            street = field(ScanQRCode.QRField.creditorAddressStreet),
            streetNumber = field(ScanQRCode.QRField.creditorAddressBuildingNumber),
            postCode = field(ScanQRCode.QRField.creditorAddressPostalCode),
            area = field(ScanQRCode.QRField.creditorAddressTown),
            country = field(ScanQRCode.QRField.creditorAddressCountry)
        )
    } else {
        field(ScanQRCode.QRField.creditorAddressBuildingNumber)?.let {
            if (it.isNotEmpty()) {
                val plz = Plz(it, context)
                // When Plz gives null, contact stays null and the fallback below is used.
                if (plz != null) {
                    contact = ScanResult.Contact(
                        name = field(ScanQRCode.QRField.creditorName),
                        street = field(ScanQRCode.QRField.creditorAddressStreet),
                        streetNumber = null,
                        postCode = plz.postcode,
                        area = plz.name,
                        country = plz.l1Code
                    )
                }

            }
        }
    }

    if (contact == null) {
        contact = ScanResult.Contact(
            name = field(ScanQRCode.QRField.creditorName),
            street = field(ScanQRCode.QRField.creditorAddressStreet),
            streetNumber = null,
            postCode = field(ScanQRCode.QRField.creditorAddressBuildingNumber),
            area = null,
            country = null
        )
    }
    return contact
}

/**
 * Applies the same three steps as creditorContact to the debtor lines. A structured address fills
 * the fields directly. Otherwise the building-number line is looked up with Plz, and failing that,
 * a contact holds that line as postCode.
 */
fun ScanQRCode.debitorContact(context: Context): ScanResult.Contact {
    var contact: ScanResult.Contact? = null
    if (debtorAddressStructured()) {
        contact = ScanResult.Contact(
            name = field(ScanQRCode.QRField.debtorName),
            street = field(ScanQRCode.QRField.debtorAddressStreet),
            streetNumber = field(ScanQRCode.QRField.debtorAddressBuildingNumber),
            postCode = field(ScanQRCode.QRField.debtorAddressPostalCode),
            area = field(ScanQRCode.QRField.debtorAddressTown),
            country = field(ScanQRCode.QRField.debtorAddressCountry)
        )
    } else {
        field(ScanQRCode.QRField.debtorAddressBuildingNumber)?.let {
            if (it.isNotEmpty()) {
                val plz = Plz(it, context)
                if (plz != null) {
                    contact = ScanResult.Contact(
                        name = field(ScanQRCode.QRField.debtorName),
                        street = field(ScanQRCode.QRField.debtorAddressStreet),
                        streetNumber = null,
                        postCode = plz.postcode,
                        area = plz.name,
                        country = plz.l1Code
                    )
                }

            }
        }
    }

    if (contact == null) {
        contact = ScanResult.Contact(
            name = field(ScanQRCode.QRField.debtorName),
            street = field(ScanQRCode.QRField.debtorAddressStreet),
            streetNumber = null,
            postCode = field(ScanQRCode.QRField.debtorAddressBuildingNumber),
            area = null,
            country = null
        )
    }
    return contact

}

/**
 * Mirrors creditorAddress for the debtor lines, with the same two-row structured layout and the
 * same raw unstructured rows.
 */
fun ScanQRCode.debtorAddress(): List<String> {
    val strs = mutableListOf<String>()
    if (debtorAddressStructured()) {
        field(ScanQRCode.QRField.debtorAddressStreet)?.let { firstAddressRow ->
            var streetRow = firstAddressRow
            field(ScanQRCode.QRField.debtorAddressBuildingNumber)?.let {
                streetRow += " $it"
            }
            strs.add(streetRow)
        }

        field(ScanQRCode.QRField.debtorAddressPostalCode)?.let { firstAddressRow ->
            var secondRow = firstAddressRow
            field(ScanQRCode.QRField.debtorAddressTown)?.let {
                secondRow += " $it"
            }
            field(ScanQRCode.QRField.debtorAddressCountry)?.let {
                secondRow += ", $it"
            }
            strs.add(secondRow)
        }
    } else {
        field(ScanQRCode.QRField.debtorAddressStreet)?.let {
            strs.add(it)
        }
        field(ScanQRCode.QRField.debtorAddressBuildingNumber)?.let {
            strs.add(it)
        }
    }

    return strs
}
