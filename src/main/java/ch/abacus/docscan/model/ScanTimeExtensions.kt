/*
 * Recognises clock times in scanned text: n-gram strings are screened by length and digit count,
 * tried against scanTimePatterns, and the first match becomes a ScanTime with its hour put into
 * 24-hour form.
 */
package ch.abacus.docscan.model

import android.util.Log

import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.payloads.ScanTime
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.RegexPattern
import ch.abacus.docscan.util.RegexString
import ch.abacus.docscan.util.captures
import ch.abacus.docscan.util.emptyToNull

val scanTimePatterns = listOf(
    RegexPattern(ScanPayloadType.time, RegexString.time, true)
)

/**
 * Any ScanTime payload matches; hour, minute and second are never compared.
 */
infix fun ScanTime.matches(other: ScanTagPayload): Boolean =
    other is ScanTime

/**
 * Yields null unless a string of 4 to 8 characters has at least four digits and matches; "7:30"
 * has three digits and is skipped.
 */
fun ScanTime(ngram: ScanNGram, structure: ScanStructure): ScanTime? =
    structure.strings(ngram)
        .filter { it.length in 4..8 }
        .firstNotNullOfOrNull { timeString ->
            if (timeString.filter { it.isDigit() }.length >= 4) {
                scanTimePatterns.firstNotNullOfOrNull { it.match(timeString) }
                    ?.let { ScanTime(it, timeString) }
            } else null
        }

fun ScanTime(match: MatchResult, matchedText: String): ScanTime =
    match.captures.let { captures ->
        val hour = captures[0]
        val min = captures[1]
        val sec = captures[2].emptyToNull() ?: "00"
        val amPm = captures[3]
        // 12 pm is already noon in 24-hour form
        val normalizedHour = if (amPm == "pm" && hour.toInt() < 12) {
            hour.toInt() + 12
        } else {
            hour.toInt()
        }
        val time =
            ScanTime(matchedText = matchedText, hour = normalizedHour, minute = min.toInt(), second = sec.toInt())
        Log.d("ScanTimeExtensions", "*** time *** ${time.hour}:${time.minute}")
        time
    }

fun ScanTime.description(): String =
    "ScanTime { }"
