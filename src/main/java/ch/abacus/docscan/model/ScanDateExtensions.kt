/*
 * Turns text found in a scanned page structure into candidate dates and picks the one to report.
 * ScanDate(ngram, structure) tests each string of suitable length against the date regexes, and a
 * match hands three captured elements to dateValues, which tries every DateFormat ordering and
 * keeps each reading that parses. bestDate later filters those readings against the page metadata
 * (capture date, locale country, today) and returns the latest one left as a Date in the page's
 * time zone. The metadata must carry a time zone and a locale, since both are force-unwrapped.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanDate.DateFormat
import ch.abacus.docscan.model.payloads.ScanDate.DateValues
import ch.abacus.docscan.model.payloads.ScanTagPayload
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.util.captures
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Returns the elements as day, month, year and needs at least three of them, e.g. Year_Month_Day
 * on ["2023", "05", "17"] gives ["17", "05", "2023"].
 */
fun ScanDate.DateFormat.reorder(strings: List<String>): List<String> = when (this) {
    DateFormat.Day_Month_Year -> listOf(strings[0], strings[1], strings[2])
    DateFormat.Month_Day_Year -> listOf(strings[1], strings[0], strings[2])
    DateFormat.Year_Month_Day -> listOf(strings[2], strings[1], strings[0])
}
/**
 * Only "US", in any case, allows month-first and forbids day-first; a null country allows every
 * format, and year-first is allowed for any country.
 */
fun ScanDate.DateFormat.isCompatibleWithCountry(country: String?): Boolean = when (this) {
    DateFormat.Day_Month_Year -> country?.uppercase(Locale.getDefault()) !in listOf("US")
    DateFormat.Month_Day_Year -> country == null || country.uppercase(Locale.getDefault()) in listOf("US")
    DateFormat.Year_Month_Day -> true
}
/**
 * Among the readings that pass validate, returns the latest by midnight time, or null when none
 * pass.
 */
fun ScanDate.bestDate(metadata: ScanPageMetaData): Date? {
    val timeZone = TimeZone.getTimeZone(metadata.timeZone!!)
    return dates
        .filter { it.validate(metadata) }
        .maxByOrNull { it.time(timeZone) }
        ?.date(timeZone)
}
private fun ScanDate.DateValues.validate(metadata: ScanPageMetaData): Boolean {
    val timeZone = TimeZone.getTimeZone(metadata.timeZone!!)
    val country = metadata.locale()!!.country; val today = Date(); val captureDate = metadata.captureDate

    // Accepted when the date lies at most two years before the capture and not after today.
    return daysBefore(captureDate, timeZone) <= (365.25 * 2).toInt()
            && format.isCompatibleWithCountry(country) &&
            daysBefore(today, timeZone) >= 0
}
/**
 * Counts whole days from this date's midnight to the given date, positive when that date is later;
 * a null date gives 0, so that bound always passes.
 */
private fun ScanDate.DateValues.daysBefore(date: Date?, timeZone: TimeZone): Long {
    if (date == null) return 0
    val calendar = Calendar.getInstance(timeZone); calendar.set(year, month - 1, day, 0, 0); val first =
        calendar.time
    return TimeUnit.DAYS.convert(date.time - first.time, TimeUnit.MILLISECONDS)
}
/**
 * Sort key for bestDate: milliseconds of this date at 00:00 in the given zone.
 */
private fun ScanDate.DateValues.time(timeZone: TimeZone): Long {
    val calendar = Calendar.getInstance(timeZone)
    calendar.set(year, month - 1, day, 0, 0)
    return calendar.timeInMillis
}
/**
 * Same calendar construction as time, returned as a Date for callers outside this file.
 */
fun ScanDate.DateValues.date(timeZone: TimeZone): Date {
    val calendar = Calendar.getInstance(timeZone)
    calendar.set(year, month - 1, day, 0, 0)
    return calendar.time
}
/* upper-case month names and abbreviations mapped to their month number */
val ScanDate.Companion.monthLookupDict: Map<String, Int>
    get() = mapOf(
        "ABR" to 4,
        "ABRIL" to 4,
        "AGO" to 8,
        "AGOSTO" to 8,
        "AOÛ" to 8,
        "AOÛT" to 8,
        "APR" to 4,
        "APRIL" to 4,
        "APRILE" to 4,
        "AUG" to 8,
        "AUGUST" to 8,
        "AVR" to 4,
        "AVRIL" to 4,
        "DEC" to 12,
        "DECEMBER" to 12,
        "DEZ" to 12,
        "DEZEMBER" to 12,
        "DIC" to 12,
        "DICEMBRE" to 12,
        "DICIEMBRE" to 12,
        "DÉC" to 12,
        "DÉCEMBRE" to 12,
        "ENE" to 1,
        "ENERO" to 1,
        "FEB" to 2,
        "FEBBRAIO" to 2,
        "FEBRERO" to 2,
        "FEBRUAR" to 2,
        "FEBRUARY" to 2,
        "FÉV" to 2,
        "FÉVRIER" to 2,
        "GEN" to 1,
        "GENNAIO" to 1,
        "GIU" to 6,
        "GIUGNO" to 6,
        "JAN" to 1,
        "JANUAR" to 1,
        "JANUARY" to 1,
        "JANVIER" to 1,
        "JUI" to 6,
        "JUILLET" to 7,
        "JUIN" to 6,
        "JUL" to 7,
        "JUIL" to 7,
        "JULI" to 7,
        "JULIO" to 7,
        "JULY" to 7,
        "JUN" to 6,
        "JUNE" to 6,
        "JUNI" to 6,
        "JUNIO" to 6,
        "LUG" to 7,
        "LUGLIO" to 7,
        "MAG" to 5,
        "MAGGIO" to 5,
        "MAI" to 5,
        "MAR" to 3,
        "MARCH" to 3,
        "MARS" to 3,
        "MARZO" to 3,
        "MAY" to 5,
        "MAYO" to 5,
        "MÄR" to 3,
        "MÄRZ" to 3,
        "NOV" to 11,
        "NOVEMBER" to 11,
        "NOVEMBRE" to 11,
        "NOVIEMBRE" to 11,
        "OCT" to 10,
        "OCTOBER" to 10,
        "OCTOBRE" to 10,
        "OCTUBRE" to 10,
        "OKT" to 10,
        "OKTOBER" to 10,
        "OTT" to 10,
        "OTTOBRE" to 10,
        "SEP" to 9,
        "SEPTEMBER" to 9,
        "SEPTEMBRE" to 9,
        "SEPTIEMBRE" to 9,
        "SET" to 9,
        "SETTEMBRE" to 9,
    )
/**
 * Each string of 7 to 20 characters must first match dateStartRegex; the first pattern yielding a
 * ScanDate wins, and the return inside forEach leaves the whole function.
 */
fun ScanDate(ngram: ScanNGram, structure: ScanStructure): ScanDate? {
    structure.strings(ngram).filter { it.count() in 7..20 }.forEach { string ->
        if (ScanDateRegex.dateStartRegex.containsMatchIn(string)) ScanDateRegex.patterns.firstNotNullOfOrNull { it.match(string)?.let { match -> ScanDate(match, string) } }?.let { return it }
    }
    return null
}
fun ScanDate.Companion.dateValues(dateElements: List<String>): List<DateValues> =
    DateFormat.values().mapNotNull {
        val matchDay = ScanDateRegex.matchDay.toRegex(RegexOption.IGNORE_CASE)
        val matchMonth = ScanDateRegex.matchMonth.toRegex(RegexOption.IGNORE_CASE)
        val matchNumericMonth = ScanDateRegex.matchNumericMonth.toRegex(RegexOption.IGNORE_CASE)
        val matchYear = ScanDateRegex.matchYear.toRegex(RegexOption.IGNORE_CASE)
        val dates = it.reorder(dateElements)
        // A format is kept only when the day, month and year regexes each accept their reordered
        // element.
        if (matchDay.matches(dates[0]) && matchMonth.matches(dates[1]) && matchYear.matches(dates[2])) {
            val d = dates[0].toInt()
            val numericMonth = dates[1].takeIf { matchNumericMonth.matches(it) }?.toInt()
            // A non-numeric month is looked up in upper case; an unknown name leaves both months
            // null, and the reading is dropped.
            val namedMonth = if (numericMonth == null) monthLookupDict[dates[1].uppercase(Locale.getDefault())] else null
            val y = dates[2].toInt()
            // Named months are rejected in year-first order, and year-first needs a year of at
            // least 2000; years fold as 23 → 2023 and 2023 → 2023. If the regexes accept them,
            // ["05", "03", "23"] yields 5 March 2023 and 3 May 2023, while year-first reads year 5
            // and is dropped.
            if ((numericMonth != null || namedMonth != null) && (namedMonth == null || it != DateFormat.Year_Month_Day) && (it != DateFormat.Year_Month_Day || y >= 2_000)) DateValues((y % 2_000) + 2_000, numericMonth ?: namedMonth!!, d, it) else null
        } else null
    }
fun ScanDate(match: MatchResult, matchedText: String): ScanDate? {
    // The captures at indices 0, 2 and 4 are passed on as the three date elements in text order.
    val list = listOf(match.captures[0], match.captures[2], match.captures[4])
    val dateValues = ScanDate.dateValues(list)
    // Null when no format gives a valid reading.
    if (dateValues.isEmpty()) return null
    return ScanDate(matchedText = matchedText, dates = dateValues.toMutableList())
}
fun ScanDate.description(): String = "ScanDate { }"
/**
 * Any ScanDate counts as a match whatever its dates; every other payload type does not.
 */
fun ScanDate.matches(other: ScanTagPayload): Boolean {
    return when (other) {
        is ScanDate -> true
        else -> false
    }
}
