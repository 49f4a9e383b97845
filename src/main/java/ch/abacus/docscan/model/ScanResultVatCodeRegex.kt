/*
 * Holds the VAT number patterns, exposing each private pattern string only as a compiled Regex in
 * the companion object.
 */
package ch.abacus.docscan.model

class ScanResultVatCodeRegex {

    companion object {
        private const val chVatNumber = "(([CO]HE[- ]? ?)([0-9]{3}(.[-.,]|[-.,] ?| )[0-9]{3}(.[-.,]|[-.,] ?| )[0-9]{3}))"
        val chVatNumberRegex = Regex(chVatNumber)

        /**
         * Digit groups here and in itVatNumber also accept l, O, Z, S, B and g; the lazy {8,9}?
         * takes eight when it can.
         */
        private const val atVatNumber = "(?:U[lI1]D(?:[-\\s](Nr|Nummer)[.,:]?\\s?)?)?(AT[UV]?.?)(([lOZSBg0-9]\\s?){8,9}?)"
        val atVatNumberRegex = Regex(atVatNumber)

        private const val euVatNumber = "((ATU?|BE|BG|CY|CZ|DE|DK|EE|EL|ES|FI|FR|GB|HU|IE|IT|LT|LU|LV|MT|NL|PL|PT|RO|SE|SI|SK)[0-9]{8,12})"
        val euVatNumberRegex = Regex(euVatNumber)

        private const val itVatNumber = "([Pp][.,]\\s?[Ii][Vv][Aa]:??\\s?)([lOZSBg0-9]{11}?)"
        val itVatNumberRegex  = Regex(itVatNumber)
    }
}
