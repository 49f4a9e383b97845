/*
 * Detects masked card numbers in scanned text and compares them. The builder filters n-gram
 * strings and runs every CreditCardRegex pattern on them. It keeps a match only if it has enough
 * masking characters, as counted by isCardLetter.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanCardNumber
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure

fun ScanCardNumber.matches(other: ScanTagPayload): Boolean {
    if (other !is ScanCardNumber) return false
    return this.cardNumber == other.cardNumber || other.cardNumber == "*"
}

fun ScanCardNumber.description(): String {
    return "ScanCardNumber { cardNumber : $cardNumber }"
}

fun ScanCardNumber(ngram: ScanNGram, structure: ScanStructure): ScanCardNumber? {
    val strings: List<String> = structure.strings(ngram)
    var cardNumber: ScanCardNumber? = null
    // Strings under eight characters are too short to be considered.
    val potentialNumbers = strings.filter { it.length >= 8 }
    for (string in potentialNumbers) {
        // Ensure we have enough digits to plausibly identify the card
        val digitCount = string.filter { it.isDigit() }.count()
        if (digitCount < 4) {
            continue
        }
        // Every pattern runs on every string, and each accepted match overwrites the previous one,
        // so the last accepted match is returned.
        for (pattern in CreditCardRegex.patterns) {
            pattern.match(string)?.let { patternMatch ->
                // Ensure enough masking letters (#, X, ...) are present in the match
                val letterCount = patternMatch.value
                    .toCharArray()
                    .filter { ScanCardNumber.isCardLetter(it) }
                    .count()

                // A match with fewer than four masking characters is skipped without stopping the
                // pattern loop.
                if (letterCount < 4) {
                    return@let
                }

                cardNumber = ScanCardNumber(
                    cardNumber = patternMatch.value,
                    matchedText = string
                )
            }
        }
    }

    return cardNumber
}

/**
 * The test is case-sensitive: lowercase x is the only lowercase letter accepted besides the
 * uppercase letters and #.
 */
fun ScanCardNumber.Companion.isCardLetter(character: Char): Boolean {
    return character == 'C' || character == 'X' || character == 'K' ||
            character == 'x' || character == '#' ||
            character == 'N' || character == 'O'
}
