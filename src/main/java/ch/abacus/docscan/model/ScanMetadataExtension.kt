/*
 * Turns the page metadata's localeCode, split at "_" into a language part and a country part, into
 * a Locale, or returns null when there is no code.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import java.util.Locale

fun ScanPageMetaData.locale(): Locale? {
    val strings = localeCode?.split("_")
    var language: String? = null
    var country: String? = null
    var locale: Locale? = null

    if (strings != null) {
        language = if (strings[0].isEmpty()) null else strings[0].uppercase(Locale.US)
        country = if (strings[1].isEmpty()) null else strings[1].uppercase(Locale.US)
        // Without a language part, fall back to any available locale of the country
        locale = if (language == null) COUNTRY_TO_LOCALE_MAP[country] else Locale(language, country ?: "", "")
    }

    return locale
}

/**
 * Keyed by country code; when several available locales share a country, associateBy keeps the
 * last one.
 */
private val COUNTRY_TO_LOCALE_MAP: Map<String?, Locale> =
    Locale.getAvailableLocales().associateBy({ it.country }, { it })
