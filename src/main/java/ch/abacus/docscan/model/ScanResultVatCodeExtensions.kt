/*
 * Turns scanned text into VAT identifiers for Switzerland, Italy and Austria, and formats them
 * back into display strings. The factory at the end takes the candidate strings of an n-gram from
 * the ScanStructure and tries the Swiss, then the Italian, then the Austrian pattern from
 * ScanResultVatCodeRegex on each. It keeps only the digits of the captured number. The other
 * extensions format a code per country, compare payloads with wildcard support, run a Luhn
 * checksum and build a description string.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanResultVatCode
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.regex

fun ScanResultVatCode.stringRepresentation(): String {
    return when (country) {
        "CH" -> {
            // Only a 9-character code is grouped: "123456789" becomes "CHE-123.456.789" through
            // take(3), indices 3..5 and takeLast(3). Any other length yields "invalid UID", and
            // countries other than CH, AT and IT yield "No Uid".
            if (code.count() == 9) {

                val vatRange = IntRange(3, 5)

                "CHE-" + code.take(3) + "." + code.substring(vatRange) + "." + code.takeLast(3)
            } else {

                "invalid UID"
            }
        }
        "AT" -> {

            "ATU" + code
        }
        "IT" -> {

            "P.IVA " + code
        }
        else -> {

            "No Uid"
        }
    }
}

/**
 * Reads only its argument, not the receiver. For example, with "18" the reversed digits are 8 and
 * 1; index 1 becomes 2, the sum is 10, so it returns true.
 */
fun ScanResultVatCode.luhn(number: String): Boolean {
    // every second digit from the right is doubled and reduced to a single digit
    val digits = number.reversed().map { it - '0' }
            .mapIndexed { index, digit -> if (index % 2 == 0) digit else if (digit == 9) 9 else (digit * 2) % 9 }
    return digits.sum() % 10 == 0
}

fun ScanResultVatCode.matches(other: ScanTagPayload): Boolean {
    if (other !is ScanResultVatCode) {
        return false
    }

    // The "*" wildcard is honoured only on other, so a.matches(b) and b.matches(a) can differ.
    if (country != other.country && other.country != "*") {
        return false
    }

    return code == other.code || other.code == "*"
}

fun ScanResultVatCode.description(): String {
    return "ScanCardNumber { country : $country code: $code }"
}

fun ScanResultVatCode(ngram: ScanNGram, structure: ScanStructure): ScanResultVatCode? {
    var firstMatch: ScanResultVatCode? = null

    val stringRepresentations = structure.strings(ngram)
            .filter { it.length > 8 }

    stringRepresentations
            .forEach { string ->
                val digits = string.filter { it.isDigit() }
                // Each later string that matches overwrites firstMatch, so the result comes from
                // the last matching string, or is null if none match. The Italian pattern is tried
                // only when the Swiss one fails, and the Austrian only when both fail.
                if (digits.length >= 4) {
                    val match = ScanResultVatCodeRegex.chVatNumberRegex.find(string)
                    val uid = match?.captures?.get(2)
                    if (uid != null) {
                        val sanitizedUid = uid.fixBadNumerics().replace(RegexString.nonNumeric.regex(), "")
                        firstMatch = ScanResultVatCode(matchedText = string, code = sanitizedUid, country = "CH")
                    } else {

                        val matchInverted = ScanResultVatCodeRegex.itVatNumberRegex.find(string)
                        val iva = matchInverted?.captures?.get(1)

                        if (iva != null) {
                            val sanitizedIva = iva.fixBadNumerics().replace(RegexString.nonNumeric.regex(), "")
                            val result = ScanResultVatCode(matchedText = string, code = sanitizedIva, country = "IT")
                            firstMatch = result
                        } else {
                            val matchInverted = ScanResultVatCodeRegex.atVatNumberRegex.find(string)
                            val ida = matchInverted?.captures?.get(2)

                            if (ida != null) {
                                val sanitizedIda = ida.fixBadNumerics().replace(RegexString.nonNumeric.regex(), "")
                                val result = ScanResultVatCode(matchedText = string, code = sanitizedIda, country = "AT")
                                firstMatch = result
                            }

                        }
                    }
                }
            }

    return firstMatch
}
