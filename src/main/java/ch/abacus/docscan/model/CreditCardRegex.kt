/*
 * Builds a single credit-card pattern and exposes it as a one-entry list tagged creditCardNumber.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern

class CreditCardRegex {
    companion object{
        private val ccAllowedLetter = "0-9A-Za-z#\\&"
        private val ccPrefixLetters = "[$ccAllowedLetter]{6,16}"
        private val ccPrefixGroups = "(?:[$ccAllowedLetter]{4}\\s){2,3}"
        private val ccLastDigits = "[0-9]{4}"

        /**
         * Group 1 captures e.g. "1234 5678 9012 3456" (three blocks, then the last four digits); a
         * digit right after the match prevents it.
         */
        private val creditCardNo = "(?:\\b|\\s|^)((?:$ccPrefixLetters|$ccPrefixGroups)\\s?$ccLastDigits)(?:[^0-9]|$)"

        val patterns = listOf(RegexPattern(ScanPayloadType.creditCardNumber, creditCardNo, true))
    }
}
