/*
 * Holds regex fragments for dates read from scans and composes them into full-string patterns; the
 * four in patterns are each wrapped as a date RegexPattern, built once on first use.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.regex

class ScanDateRegex {
    companion object {
        /**
         * Matches a two-digit year from 10 to 29 or a four-digit year from 2010 to 2029.
         */
        val year = "((?:20)?[12][0-9])"
        val monthText = "[A-Za-zÀ-ÿ]{3,8}"
        val dayOrMonthNumeric = "[0-9]{1,2}"
        val dayOrMonth = "($dayOrMonthNumeric|$monthText)"
        val dateSeparator = "(['. /-]|\\. )"
        /**
         * The empty group fills the separator slot so group numbers line up with genericDate: the
         * parts are in groups 1 and 3, the separator in 4 and the year in 5, e.g. "Mar12 2021".
         */
        val noGapDate = "^($monthText)()($dayOrMonthNumeric)"+"$dateSeparator"+"$year$"
        val noGapDate2 = "^($dayOrMonthNumeric)()($monthText)"+"$dateSeparator"+"$year$"
        val genericDate = "^$dayOrMonth${dateSeparator}$dayOrMonth${dateSeparator}$year$"
        val matchDay = "^(0?[1-9]|[12][0-9]|3[01])$"
        val matchNumericMonth = "^(0?[1-9]|1[012])$"
        val matchMonth = "^([A-Za-zÀ-ÿ]{3,8}|0?[1-9]|1[012])$"
        val matchYear = "^$year$"

        val numericDate = "\n" +
                "  \\\\b(3[01]|[012]\\\\d|\\\\d)([-./])\\\\s?(0?\\\\d|10|11|12|[A-Za-zÀ-ÿ]{3})\\\\2\\\\s?(20[01]\\\\d|[01]\\\\d)([/]([012][0-9][:][0-5][0-9]))?\n  "

        /**
         * The backreference \\2 forces both separators to be the same, so 2021-05-07 matches but
         * 2021-05/07 does not.
         */
        val yearFirstDate = "(20[12]\\d)([.\\-\\/])(\\d{2})(\\2)(\\d{2})"

        val dateStartRegex = dayOrMonth.regex()

        val patterns by lazy {
            listOf(
                RegexPattern(
                    ScanPayloadType.date,
                    genericDate,
                    true
                ),
                RegexPattern(
                    ScanPayloadType.date,
                    yearFirstDate,
                    true
                ),
                RegexPattern(
                    ScanPayloadType.date,
                    noGapDate,
                    true
                ),
                RegexPattern(
                    ScanPayloadType.date,
                    noGapDate2,
                    true
                )
            )
        }
    }
}
