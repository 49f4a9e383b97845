/*
 * Turns scanned text into postal-code locations and compares them. A zip regex splits a string
 * into a code and a place name. fetchLocation normalises both, looks them up through
 * DatabaseAccess and picks the closest name. The two Plz builders wrap that result, and matches
 * and lexicalProximity then compare the resulting Plz values.
 */
package ch.abacus.docscan.model

import android.content.Context
import ch.abacus.docscan.logic.sqlite.DatabaseAccess
import ch.abacus.docscan.model.payloads.Plz
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.allowableDistance
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.fixBadAlphas
import ch.abacus.docscan.util.fixBadNumerics
import ch.abacus.docscan.util.fixUmlauts
import ch.abacus.docscan.util.getLevenshtein
import ch.abacus.docscan.util.levenshtein
import ch.abacus.docscan.util.regex
import java.util.Locale
import kotlin.math.min

/**
 * Compiled once and reused by the n-gram builder for every candidate string.
 */
val plzRegex = RegexString.zip.regex()

/**
 * Gives the share of the receiver covered by the leading run of characters it shares with other,
 * measured against the receiver's length. For example, "ZURICH" against "ZUG" shares 2 of 6
 * characters, giving about 0.33, and an empty receiver gives 1.0.
 */
fun String.prefixCoincidence(other: String): Double {
    if (length == 0) return 1.0
    var matchLength = 0
    for (idx in 0 until min(length, other.length)) {
        if (this[idx] != other[idx]) {
            break
        }
        matchLength += 1
    }

    return matchLength.toDouble() / length.toDouble()
}

fun Plz(string: String, context: Context): Plz? {
    val result: MatchResult? = RegexString.zip.regex().find(string)
    val matches: List<String>? = result?.captures
    if (matches != null) {
        // Capture 3 is passed as the postcode and capture 5 as the place name, with no country
        // filter.
        return Plz.fetchLocation(matches[3], matches[5], null, context)
    }

    return null
}

fun Plz(ngram: ScanNGram, structure: ScanStructure, context: Context): Plz? {
    // Only strings longer than six characters with at least three digits are tried, which skips
    // fragments too short to hold a code plus a name.
    val candidates = structure.strings(ngram)
        .filter { it.length > 6 }
        .filter { it.filter { it.isDigit() }.length >= 3 }

    var plz: Plz? = null

    // Every candidate is tried and a later hit replaces an earlier one, so the last matching
    // string wins.
    for (candidate in candidates) {
        val result: MatchResult? = plzRegex.find(candidate)
        val matches: List<String>? = result?.captures
        if (matches != null) {
            val first = Plz.fetchLocation(matches[3], matches[5], null, context)
            if (first != null) {
                // Copies the database location but records the candidate as the matched text.
                plz = Plz(
                    l1Code = first.l1Code,
                    postcode = first.postcode,
                    name = first.name,
                    city = first.city,
                    lat = first.lat,
                    lon = first.lon,
                    matchedText = candidate
                )
            }
        }
    }
    return plz
}

fun Plz.matches(other: ScanTagPayload): Boolean {
    // A "*" field on the other side acts as a wildcard, and any other payload type never matches.
    if (other !is Plz) return false
    return ((this.l1Code == other.l1Code || other.l1Code == "*") &&
            (this.postcode == other.postcode || other.postcode == "*") &&
            (this.name == other.name || other.name == "*") &&
            (this.city == other.city || other.city == "*"))
}

fun Plz.Companion.fetchLocation(
    zip: String,
    name: String,
    country: String?,
    context: Context
): Plz? {
    val databaseAccess = DatabaseAccess.getInstance(context)
    val plz = zip.fixBadNumerics()
    val q = name.fixBadAlphas().fixUmlauts().uppercase(Locale.US)
    // A name with a slash yields both orders plus each half. For "BIEL/BIENNE" the variants are
    // "BIEL/BIENNE", "BIENNE/BIEL", "BIEL" and "BIENNE", and parts after a second slash are
    // dropped.
    val qs = q.split("/").take(2).let {
        if (it.count() == 2) {
            listOf(
                it.joinToString("/"), it.reversed().joinToString("/"), it[0], it[1]
            )
        } else {
            listOf(q)
        }
    }
    // Pick the location whose name has the smallest edit distance to any of the name variants
    return databaseAccess.getLocations(plz, country).filter { it.name != null }
        .minByOrNull {
            qs.map { q -> levenshtein(it.name!!.fixUmlauts().uppercase(Locale.US), q) }
                .minOrNull() ?: Int.MIN_VALUE
        }?.let {
            val placeName = it.name!!.fixUmlauts().uppercase(Locale.US)
            // The check uses the full normalised name q, not the variant that won, cut to at most
            // ten characters. With place "BIEL/BIENNE" and q "BIEL", it compares "BIEL" to "BIEL".
            val prefixLength = min(placeName.length, min(10, q.length))
            val namePart = placeName.take(prefixLength)
            // Sort out false hits: allow only a few mistakes in the leading part of the name
            val qPart = q.take(prefixLength)
            val allowedDistance = it.name?.let { locationName -> locationName.allowableDistance } ?: 0
            if (qPart.getLevenshtein(namePart) <= allowedDistance) it else null
        }
}

// Lexical proximity: 1.0 for the same postcode, otherwise scaled by the common prefix of the names
fun Plz.lexicalProximity(name: String, zip: String): Double {
    if (zip == postcode) {
        return 1.0
    } else {
        // Scaled by 0.99 so a name match always ranks below an exact postcode match.
        return 0.99 * (this.name ?: "").prefixCoincidence(name)
    }
}
