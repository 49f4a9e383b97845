/*
 * Builds one phone-number regex: an international or national prefix followed by one of nine digit
 * layouts, A to I.
 */
package ch.abacus.docscan.model

class PhoneNumberRegex {
    companion object{
        /**
         * Matches e.g. "+41 (0) " or "0041 ": optional parenthesis, 00 or +, exactly two country
         * digits, then an optional trunk zero.
         */
        private const val phoneInternational = "\\(?(00|\\+)\\d{2}\\)?\\s?(0|\\(0\\))?\\s?"
            //+41, 0041 or +41 (0)
        private const val phoneNational = "(9|0|\\(0\\))\\s?"
            //0 or (0) or 9
        private const val phonePrefix = "($phoneInternational|$phoneNational)"
        private const val phoneTypeA = "\\d{1,2}[/-]?\\s?\\d{2,3}\\s?\\d{2}\\s?\\d{2}"
            //12/354 12 12
        private const val phoneTypeB = "-?\\d{4}[-/]\\d{4}"
            // 1234-1234 //  1234/1234
        private const val phoneTypeC = "\\d{2,3}?\\s\\d{3}?\\s\\d{3}?"
            // 123 123 124
        private const val phoneTypeD = "\\d{4}?\\s\\d{5}?"
            // 1234 12345
        private const val phoneTypeE = "\\d{2}?\\s\\d{2}?\\s\\d{2,3}?\\s\\d{2,3}?"
            // 12 12 123 123
        private const val phoneTypeF = "\\d{3}?\\s\\d{5,6}?"           // 123 12345
        private const val phoneTypeG = "\\d{4,5}?[-/\\s]\\d{5,7}?"     // 1234 12345 or 1234-1234567
        private const val phoneTypeH = "\\d{6}?[-/\\s]\\d{3}?"         // 123456-123
        private const val phoneTypeI = "\\d{2}?\\s\\d{4}?\\s\\d{4}?"   // 12 1234 1234

        /**
         * The number must come after a non-digit or the string start, and before a character that
         * is neither digit nor space, or the end; capture group 1 is the prefix and group 5 the
         * digit layout.
         */
        const val phoneNumber = "(?:[^0-9]|[.]|^)$phonePrefix($phoneTypeA|$phoneTypeB|$phoneTypeC|$phoneTypeD|$phoneTypeE|$phoneTypeF|$phoneTypeG|$phoneTypeH|$phoneTypeI)(?:[^\\d\\s]|$)"
    }
}
