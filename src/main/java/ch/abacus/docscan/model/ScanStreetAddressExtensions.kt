/*
 * Builds a street address payload by trying ScanStreetAddressRegex.patterns in list order and
 * returning on the first hit, or null if none hits; matches compares streets exactly.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanStreetAddress
import ch.abacus.docscan.model.payloads.ScanTagPayload

fun ScanStreetAddress(string: String): ScanStreetAddress? {
    ScanStreetAddressRegex.patterns.forEach { pattern ->
        val match = pattern.match(string)?.value
        if (match != null) {
            // matchedText keeps the whole input, while street holds only the matched part.
            return ScanStreetAddress(matchedText = string, street = match)
        }
    }
    return null
}

fun ScanStreetAddress.description(): String {
    return "ScanStreetAddress { street : ${street} }"
}


fun ScanStreetAddress.matches(other: ScanTagPayload): Boolean {
    if (other !is ScanStreetAddress) {
        return false
    }

    return street == other.street
}
