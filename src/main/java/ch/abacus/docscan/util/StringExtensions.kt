/*
 * Cleans up text read from scans. It swaps look-alike characters between letters and digits,
 * normalises decimal and thousands separators, and spells out German umlauts.
 */
package ch.abacus.docscan.util

/**
 * Matches a digit, a separator, three digits, then a trailing separator with an optional space.
 * fixThousands keeps both digit groups and ends them with a dot, so "1'234,50" becomes "1234.50".
 */
val thousandsRegex = "(\\d)[.,'](\\d{3})[.,] ?".regex()

/**
 * This is not the exact inverse of fixBadAlphas: 'E' becomes the euro sign and '/' becomes 7.
 */
fun String.fixBadNumerics(): String {
    val newStr = StringBuilder()
    for (i in 0 until length) {
        val c = when (this[i]) {
            'O', 'U', 'o' -> '0'
            'B' -> '8'
            'S' -> '5'
            'Z' -> '2'
            'l' -> '1'
            'b' -> '6'
            'g' -> '9'
            'E' -> '€'
            '/' -> '7'
            else -> this[i]
        }
        newStr.append(c)
    }
    return newStr.toString()
}

fun String.fixBadDecimalPoint(): String {
    // "12,50" and "12-50" both become "12.50".
    return replace(',', '.').replace('-', '.')
}

fun String.fixBadAlphas(): String {
    val newStr = StringBuilder()
    for (i in 0 until length) {
        val c = when (this[i]) {
            '0' -> 'O'
            '2' -> 'Z'
            '5' -> 'S'
            '6' -> 'b'
            '8' -> 'B'
            '9' -> 'g'
            '1' -> 'l'
            else -> this[i]
        }
        newStr.append(c)
    }
    return newStr.toString()
}

fun String.fixUmlauts(): String {
    // The string is returned unchanged when it has no umlaut. Otherwise each umlaut is spelled
    // out, so "Müller" becomes "Mueller".
    return if (toLowerCase().none { it == 'ä' || it == 'ö' || it == 'ü' }) {
        this
    } else {
        fold(StringBuilder()) { acc, c ->
            val repl = when (c) {
                'ä' -> "ae"
                'ö' -> "oe"
                'ü' -> "ue"
                'Ä' -> "AE"
                'Ü' -> "UE"
                'Ö' -> "OE"
                else -> "$c"
            }
            acc.append(repl)
        }.toString()
    }
}

fun String.fixThousands(): String = replace(thousandsRegex, "$1$2.")

fun String.emptyToNull() = ifEmpty { null }
