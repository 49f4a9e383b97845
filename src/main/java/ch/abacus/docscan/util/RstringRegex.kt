package ch.abacus.docscan.util

class RstringRegex {
  /**
   * Same pair as in RegexString but digits only, with no letter look-alikes.
   */
  val missingTimeColon = "(\\d\\d)[;. ](\\d\\d)"
  val sMissingTimeColon = "\\1:\\2"
  val chVatNumber =
    "(C?H?E-[0-9]{3}[-.,]?[0-9]{3}[-.,]?[0-9]{3})"
  val euVatNumber =
    "((ATU?|BE|BG|CY|CZ|DE|DK|EE|EL|ES|FI|FR|GB|HU|IE|IT|LT|LU|LV|MT|NL|PL|PT|RO|SE|SI|SK)[0-9]{8,12})"
  val zip =
    "(((DE|CH|AT|IT|FR)-?)?([0-9]{4,5})((\\s+[A-Za-zÀ-ÿ][A-Za-zÀ-ÿ.]*)+)\\b)"    // DE-xxxxx or xxxxx addr (city, region) or xxxxx addr (city, region)
  /**
   * Group 7 holds the 7 to 10 digits after the prefix, e.g. "+41(0)441234567" gives "441234567".
   */
  val phoneNumber = "(\\s|^)(((00|\\+)(41|33|39|49|43)(\\(0\\))?|0)([0-9]{7,10}))"
  val currency = "(SF|CHF|EUR|USD|€|GBP)"                    // A wannabe currency
  val amount =
    "^-?\\d+[,.]\\d{2}$"                        // Valid payment amount
  val percentage = ".+%"                                    // A percentage
  val trailingSpace = "\\s+$"
  val creditCardNo =
    "([A-Za-z#]{10})\\s?[0-9]{4}([^0-9]|$)"    // credit card registered name
  val number =
    "^(#?\\d{3,20}#?|#\\d{2,})$"                // 3 or more digit number optionally surrounded by #
  val digit =
    "^\\d$"                                    // A single digit
  val digit2 =
    "^\\d{2}$"                                // Two digits
  val integerPart =
    "^\\d+\\.$"                        // An integer part
  val decimalPart =
    "^\\.\\d+$"                            // Trailing digits including dot
  val floatnum =
    "^\\d+\\.(\\d|\\d{3,})$"                // A floating point number with leading and trailing digits
  val word = "^[A-Za-zÀ-ÿ]\\w{3,}$"                        // An alpha followed by 3 or more word characters
  val street =
    "[a-zà-ÿ19-]+(gasse|strasse|allee|platz|weg|str\\.)\\b"            // A german style street
  val leadingNonAlpha =
    "^[^A-Za-zÀ-ÿ]+"                    // Leading non alpha
  val trailingNonAlpha =
    "[^:A-Za-zÀ-ÿ]+$"                    // Trailing non ALPHA excluding a colon
  val leadingLowerCase =
    "^[a-zà-ÿ]"                        // Leading lower case
  val trailingLowerCase =
    "[a-zà-ÿ]$"                    // Trailing lower case
  val leadingDigit =
    "^[0-9.]"                            // Leading digit or dot
  val trailingDigit =
    "[0-9.]$"                        // Trailing digit or dot
  val followingAComma =
    ",.*"                            // After a trailing comma
  val nonAlpha = "[^A-Z]"
  val tag = "^\\(?[A-Z](\\)|\\*|:)?$"                    // Surrounding parens optional, trailing one of:) :*
  /**
   * The month group also allows "00" via 0?\d, and the year takes 2000–2019 or two digits.
   */
  val numericDate = "\\b((3[01]|[012]\\d|\\d)[-./](0?\\d|10|11|12)[-./](20[01]\\d|[01]\\d))" // dd.mm.yy
  /**
   * The back-reference forces both separators to be the same, so "2021-05.03" does not match.
   */
  val yearFirstDate = "20[12]\\d([.\\-])\\d{2}\\1\\d{2}"
  val time = "\\b([012][0-9][:][0-5][0-9])\\b"                     // hh:mm
  val doubleConsonant = "(M|N|S)\\1"
  val vowel = "[. aeiou]"
  val month =
    "(^\\d+)?(\\d+.?)?([A-Za-zÀ-ÿ]+)(20[01]\\d|[01]\\d)?"            // Used to extract month and years
  val nonNumeric = "[^\\d]"
}
