/*
 * Lists case-insensitive patterns, each anchored at the start of the text, for German, Italian and
 * French street names and for lines starting with "am ..." or "Postfach".
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern

class ScanStreetAddressRegex {

    companion object {
        /**
         * An optional leading word, then a word ending in a suffix such as gasse, strasse, ring,
         * allee, platz, weg or "str."; 9 is accepted where g would stand.
         */
        val deStreetRegex = "^([a-zà-ÿ.]+\\s)?[a-zà-ÿ19]+-?([g9]a(ss|b|ß)e|gsasse|ring|lein|ra(b|ss|ß)e|allee|platz|we[g9]|str\\.)\\b"
        val itStreetRegex = "^(piazzale|via|viale|piazza|loc[.,])(\\s?[a-zà-ÿ.,]+){1,3}"
        val frStreetRegex = "^(rue |pl(\\. ?| )|place |avenue |av(\\. ?| ))(du |de la |des |de l')([a-zà-ÿ]+\\b){1,3}"
        val frStreetRegex2 = "^(rue |pl(\\. ?| )|place |avenue |av(\\. ?| ))([a-zà-ÿ]+\\b){1,3}"
        val patterns: List<RegexPattern> = listOf(
                RegexPattern(ScanPayloadType.streetAddress, deStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
                RegexPattern(ScanPayloadType.streetAddress, itStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
                RegexPattern(ScanPayloadType.streetAddress, frStreetRegex, options = setOf(RegexOption.IGNORE_CASE)),
                RegexPattern(ScanPayloadType.streetAddress, frStreetRegex2, options = setOf(RegexOption.IGNORE_CASE)),
                RegexPattern(ScanPayloadType.streetAddress,  "^(am [a-zà-ÿ.]+\\b|Postfach)", options = setOf(RegexOption.IGNORE_CASE))
        )
        /**
         * Same text as the last list entry, which uses its own literal, so editing one leaves the
         * other unchanged.
         */
        val deStreet2Regex = "^(am [a-zà-ÿ.]+\\b|Postfach)"

    }

}
