/*
 * Parses an OCR text fragment into a ScanAmount and compares or describes amounts. Parsing repairs
 * misread digits, decimal points and thousands separators. It then tries the ScanAmountRegex
 * patterns in order (currency before, currency after, no currency) and keeps the value only if
 * BigDecimal accepts it.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.fixBadDecimalPoint
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.fixThousands
import java.math.BigDecimal

fun ScanAmount(string: String): ScanAmount? {
    val cleaned = string.fixBadNumerics()
    // Text with no digits after repair cannot be an amount, so it is rejected before any regex
    // work.
    if (cleaned.none { it.isDigit() }) {
        return null
    }
    var lrstring = cleaned.fixBadDecimalPoint().fixThousands()

    // Join digits separated by a stray space next to the decimal point, then strip surrounding symbols
    lrstring = lrstring
        .replace(ScanAmountRegex.amountRegex, "$1.$3")
        .trim('.', ',', '*', '(', ')', '+', '-')

    val matchLeadingResult: MatchResult? =
        ScanAmountRegex.matchLeadingRegex.find(lrstring)
    val matchTrailingResult: MatchResult? =
        ScanAmountRegex.matchTrailingRegex.find(lrstring)
    val matchNoCurrencyResult: MatchResult? =
        ScanAmountRegex.matchNoCurrencyRegex.find(lrstring)

    var amountString: String? = null
    var currency: String? = null

    // The first pattern that matches decides. With a leading currency the code is capture 0 and
    // the figure capture 1, and the trailing form has them the other way round.
    if (matchLeadingResult != null) {
        amountString = matchLeadingResult.captures[1]
        currency = matchLeadingResult.captures[0]
    } else if (matchTrailingResult != null) {
        amountString = matchTrailingResult.captures[0]
        currency = matchTrailingResult.captures[1]
    } else if (matchNoCurrencyResult != null) {
        amountString = matchNoCurrencyResult.captures[0]
    } else {
        amountString = currency
        currency = amountString
    }
    if (amountString == null) return null

    // Don't accept an amount whose leading figure is 0
    if(amountString.startsWith("0")) {return null}

    // Reject amounts that don't parse as a number
    try {
        BigDecimal(amountString)
    } catch (error: NumberFormatException) {
        return null
    }

    // The original, unrepaired string is kept as matchedText, while value holds the cleaned
    // figure.
    return ScanAmount(value = amountString, matchedText = string, currency = currency)
}

fun ScanAmount.doubleValue(): Double {
    // For amounts built by ScanAmount(string), the value already passed the BigDecimal check
    // before this conversion.
    return value.toDouble()
}

fun ScanAmount.matches(other: ScanTagPayload): Boolean {
    // "*" in the other amount's value or currency matches anything.
    if (other !is ScanAmount) return false
    return (this.value == other.value || other.value == "*") &&
            (this.currency == other.currency || other.currency == "*")
}

fun ScanAmount.description(): String {
    if (this.currency != null) {
        return "amount ${this.value} ${this.currency}"
    }
    return "amount ${this.value}"
}
