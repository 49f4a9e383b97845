/*
 * Factories for two display formats in the device locale and one fixed-pattern parser for server
 * timestamps.
 */
package ch.abacus.android.deepscan.utils

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * A new formatter per call, because DateFormat is not thread-safe.
 */

/**
 * The day alone in the device locale, e.g. "5 Mar 2024".
 */
fun getDayFormatterLocale(): DateFormat =
    DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())

/**
 * The day and the time of day in the device locale, e.g. "5 Mar 2024, 14:03".
 */
fun getDayTimeFormatterLocale(): DateFormat =
    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault())

/**
 * Parses the server's UTC timestamps, e.g. "2024-03-05T13:03:10.123Z". parse reads the leading
 * date and time and ignores what follows them (fraction and zone letter).
 */
fun getSimpleDateFormatServer(): SimpleDateFormat =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply {
        // Without UTC, "13:03:10" would be read in the device's zone; with it, the Date is
        // 13:03:10 UTC, which the display formatters then show in local time.
        timeZone = TimeZone.getTimeZone("UTC")
    }
