/*
 * Builds and compares phone number payloads. The factory keeps "*" as it is; otherwise it matches
 * the text against a regex pattern and hands each match to validatePhoneNumber.
 * validatePhoneNumber cleans the digits and asks libphonenumber which regions accept the number.
 * matches treats "*" in the other payload as a wildcard for either the number or the country.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanResultPhoneNumber
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.regex
import com.google.i18n.phonenumbers.PhoneNumberUtil

fun ScanResultPhoneNumber.matches(other: ScanTagPayload): Boolean {
    // A payload of any other type never matches.
    val phoneNumber = (other as? ScanResultPhoneNumber) ?: return false
    return (number == phoneNumber.number
            || phoneNumber.number == "*")
            &&
            (country == phoneNumber.country
                    || phoneNumber.country == "*")
}

fun ScanResultPhoneNumber(
    numberString: String,
    country: String?
): ScanResultPhoneNumber? {
    val regularExpressions: MutableList<RegexPattern> = java.util.ArrayList()

    regularExpressions.add(
        RegexPattern(
            ScanPayloadType.phoneNumber,
            "(?:[^0-9]|[.]|^)(\\(?(00|\\+)\\d{2}\\)?\\s?(0|\\(0\\))?\\s?|(9|0|\\(0\\))\\s?)(\\d{1,2}[/-]?\\s?\\d{2,3}\\s?\\d{2}\\s?\\d{2}|-?\\d{4}[-/]\\d{4}|\\d{2,3}?\\s\\d{3}?\\s\\d{3}?|\\d{4}?\\s\\d{5}?|\\d{2}?\\s\\d{2}?\\s\\d{2,3}?\\s\\d{2,3}?|\\d{3}?\\s\\d{5,6}?|\\d{4,5}?[-/\\s]\\d{5,7}?|\\d{6}?[-/\\s]\\d{3}?|\\d{2}?\\s\\d{4}?\\s\\d{4}?)(?:[^\\d\\s]|$)",
            numericReplace = true
        )
    )

    // "*" acts as a wildcard and is taken over unchanged
    if (numberString == "*") {
        return ScanResultPhoneNumber(
            matchedText = numberString,
            number = numberString,
            country = country
        )
    }

    for (regex in regularExpressions) {
        val match = regex.match(numberString) ?: continue
        val possibleNumber = match.value
        // A match that fails validation moves on to the next pattern, so the result is null unless
        // some match validates.
        val validNumber = validatePhoneNumber(possibleNumber, country) ?: continue

        return ScanResultPhoneNumber(
            matchedText = possibleNumber,
            number = validNumber,
            country = country
        )
    }

    return null
}

fun validatePhoneNumber(match: String, country: String?): String? {
    var matchReplaced = match.fixBadNumerics()

    matchReplaced = RegexString.nonPhone.regex().replace(matchReplaced, "")

    val phoneNumberUtil = PhoneNumberUtil.getInstance()
    val validatedCountries = mutableListOf<String>()

    // Rewrites a leading international 00 prefix to "+", so "0041441234567" becomes "+41441234567"
    // and parse reads the country code from the number itself.
    if (matchReplaced.startsWith("00")) {
        matchReplaced = matchReplaced.replaceFirst("00", "+")
    }

    // Without a given country, the number is tried against a fixed list of nine region codes.
    val checkCountries =
        if (country != null) listOf(country) else listOf(
            "US",
            "MX",
            "FR",
            "DE",
            "IT",
            "CH",
            "ES",
            "GB",
            "AT"
        )

    for (checkCountry in checkCountries) {
        // runCatching drops the exception from parse when the text cannot be read as a number for
        // that region, so that region is simply not counted.
        runCatching {
            val phoneNumber = phoneNumberUtil.parse(matchReplaced, checkCountry)
            if (phoneNumberUtil.isValidNumber(phoneNumber)) {
                validatedCountries.add(checkCountry)
            }
        }
    }

    // Only an unambiguous country allows formatting as E.164
    return if (validatedCountries.isEmpty()) null else if (validatedCountries.size == 1) {
        phoneNumberUtil.format(
            phoneNumberUtil.parse(matchReplaced, validatedCountries[0]),
            PhoneNumberUtil.PhoneNumberFormat.E164
        )
    } else matchReplaced
}
