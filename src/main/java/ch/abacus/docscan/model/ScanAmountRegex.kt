/*
 * Holds the precompiled patterns that ScanAmount(string) uses. Each currency pattern is anchored
 * at both ends, so the whole cleaned string must match.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.util.RegexString
import kotlin.text.Regex

internal class ScanAmountRegex {
    companion object {
        private val leadingPattern = "^${RegexString.currency}:? ?${RegexString.bareAmount}$"
        private val trailingPattern = "^\\*?${RegexString.bareAmount} ?${RegexString.currency}$"
        private val noCurrencyPattern = "^\\*?${RegexString.bareAmount}$"

        /**
         * Captures the digits around a spaced decimal point so they can be joined.
         */
        val amountRegex = "(\\d)(\\. | \\.)(\\d)".toRegex()
        val matchLeadingRegex: Regex = leadingPattern.toRegex()
        val matchTrailingRegex: Regex = trailingPattern.toRegex()
        val matchNoCurrencyRegex: Regex = noCurrencyPattern.toRegex()
    }
}
