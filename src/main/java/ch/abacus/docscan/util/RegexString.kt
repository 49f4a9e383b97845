package ch.abacus.docscan.util

@Suppress("PrivatePropertyName", "PrivateObjectPropertyName")
class RegexString {
  companion object {
    val hours = "([012][0-9])"
    val minutes = "([0-5][0-9])"
    val seconds = "([0-5][0-9])"
    /**
     * Minutes, seconds and am/pm are captured separately, so "09:30pm" gives groups 09, 30, empty,
     * pm; seconds and their colon are both optional.
     */
    val time = "\\b$hours:$minutes:?$seconds?(am|pm)?\\b"                // 00:00:00 or 00:00 with optional am/pm
    /**
     * Inside the brackets ",-:" is a range from comma to colon, so "." "/" and digits also count
     * as the separator, e.g. "12/30".
     */
    val relaxedTime = "([lOZSBg0-9]{2})[.,-:;']([lOZSBg0-9]{2})" // Allows mistaking ':' for other punctuation
    /**
     * The leading digit group is anchored with ^, so a day prefix is only taken at the start of
     * the text.
     */
    val month = "(^\\d+)?(\\d+.?)?([A-Za-zÀ-ÿ]+)(20[01]\\d|[01]\\d)?"        // Used to extract month and years
    val chKonto = "\\d{2}-\\d{5}-\\d"    // ch-Konto
    val esr = "000000406021662000732635653"
    val extDigit = "[UOlZSb/Bg0-9]"
    val extDigit2 = "[UOlZSbBg0-9]{2}"
    val space = " "
    /**
     * Used with sMissingTimeColon as replacement: "12.30" becomes "12:30" through back-references
     * to both captured pairs.
     */
    val missingTimeColon = "(\\d\\d)[;. ](\\d\\d)"
    val sMissingTimeColon = "\\1:\\2"
    /**
     * The ZIP group also allows OCR look-alikes of digits, so "8OO1 Zurich" still yields a
     * postcode candidate.
     */
    val zip = "(((DE|CH|AT|IT|FR)-?)?([0-9OlZSBg]{4,5})[-\\s]+(([A-Za-zÀ-ÿ][0-9A-Za-zÀ-ÿ.,\\/\\s-]*)+)\\b)"    // DE-xxxxx or xxxxx addr (city, region) or xxxxx addr (city, region)
    val currency = "(S|SF|CHF|EUR|EURO|USD|€|GBP|£|SFr|sFr|\\$|e)"    // A wannabe currency
    val bareAmount = "([UOliZSb\\/Bg0-9]{1,5}[,.-] ?[UOlZSb\\/Bg0-9]{1,2})" // ex 123-12
    val percentage = ".+%"          // A percentage

    // Numbers
    val trailingSpace = "\\s+$"
    /**
     * Anchored at both ends, so the whole token must be the number; a lone "#12" needs the leading
     * # to count.
     */
    val number =
      "^(#?[0-9O]{3,20}#?|#[0-9O]{2,})$"    // 3 or more character number optionally surrounded by #
    val digit = "^[0-9O]$"        // A single digit
    val digit2 = "^[0-9O]{2}$"    // Two digits
    val integerPart = "^[0-9O]+[,.]$"        // Digits followed by a comma or dot
    val decimalPart = "^\\.[0-9O]+$"        // A dot followed by digits
    val float = "^[0-9O]+\\.([0-9O]|[0-9O]{3,})$"    // A floating point number with leading and trailing digits
    val word = "^[A-Za-zÀ-ÿ]\\w{3,}$"             // An alpha character followed by at least 3 word characters
    val deStreet = "([a-zà-ÿ19]\\s)?[a-zà-ÿ19]+(ga(ss|B)e|gsasse|ra(B|ss)e|allee|platz|weg|str\\.)(\\s?\\d{1,3})?\\b"  // Typical street names as found in german speaking regions
    val itStreet = "(piazzale|via|viale|piazza|loc[.,])(\\s?[a-zà-ÿ1-9]+){1,3}"
    val leadingNonAlpha = "^[^A-Za-zÀ-ÿ]+"        // Leading non alpha
    val trailingNonAlpha = "[^:A-Za-zÀ-ÿ]+$"            // Trailing non ALPHA excluding a colon
    val leadingLowerCase = "^[a-zà-ÿ]"
    val trailingLowerCase = "[a-zà-ÿ]$"
    val leadingDigit = "^[0-9.]"            // Leading digit or dot
    val trailingDigit = "[0-9.]$"            // Trailing digit or dot
    val followingAComma = ",.*"
    /**
     * Only uppercase ASCII counts as alpha here, unlike the accented ranges in the other patterns.
     */
    val nonAlpha = "[^A-Z]"
    val nonNumeric = "[^0-9]"
    val nonPhone = "[^0-9\\+]"
    /**
     * Matches a doubled M, N or S through the back-reference, e.g. "MM".
     */
    val doubleConsonant = "(M|N|S)\\1"
    val vowel = "[. aeiou]"
    val tag = "^\\(?[A-F](\\)|\\*|:)?$"
    val netAPayer = "net a payer"

    // Optimizations
    // Precompiled regex for leadingNonAlpha
    val leadingNonAlphaRegex = leadingNonAlpha.regex()
    // Similar to leadingNonAlphaRegex but for trailing non-alpha characters
    val trailingNonAlphaRegex = trailingNonAlpha.regex()
  }
}
