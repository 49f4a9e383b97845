/*
 * Turns a past Date into a short relative-time text in English or German, depending on the default
 * locale's language. For any other language it skips the relative text and returns what
 * getDayTimeFormatterLocale() formats for the date. A null date returns an empty string, and an
 * exception during the calculation leaves the empty string as the result.
 */
package ch.abacus.android.deepscan.utils

import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeAgoParser {
    fun convertTimeToText(date: Date?): String {
        val language = Locale.getDefault().language
        var convTime: String = ""

        if (date == null) {
            return ""
        }

        if (language != "en" && language != "de") { // get the correct date (day) format, depending on the language and country
            return getDayTimeFormatterLocale().format(date)
        }

        try {
            // diff is the milliseconds since the date, and each unit below truncates it, so 90 000
            // ms gives 90 seconds but 1 minute. A date after now makes diff negative, and the
            // seconds branch then takes it because a negative count is below 60.
            val diff = Date().time - date.time
            val seconds = TimeUnit.MILLISECONDS.toSeconds(diff)
            val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
            val hours = TimeUnit.MILLISECONDS.toHours(diff)
            val days = TimeUnit.MILLISECONDS.toDays(diff)
            if (language == "en") {
                if (seconds < 60) {
                    convTime = "$seconds Seconds ago"
                } else if (minutes < 60) {
                    convTime = "$minutes Minutes ago"
                } else if (hours < 24) {
                    convTime = "$hours Hours ago"
                } else if (days >= 7) {
                    // Years and months count 360-day and 30-day blocks with integer division: 400
                    // days gives 1 year, 45 days gives 1 month, and 20 days gives 2 weeks.
                    if (days > 360) {
                        convTime = "${days / 360} Years ago"
                    } else if (days > 30) {
                        convTime = "${days / 30} Months ago"
                    } else {
                        convTime = "${days / 7} Week ago"
                    }
                } else if (days < 7) {
                    convTime = "$days Days ago"
                }
            } else {
                if (seconds < 60) {
                    convTime = "Vor $seconds Sekunden"
                } else if (minutes < 60) {
                    convTime = "Vor $minutes Minuten"
                } else if (hours < 24) {
                    convTime = "Vor $hours Stunden"
                } else if (days >= 7) {
                    if (days > 360) {
                        convTime = "Vor ${days / 360} Jahren"
                    } else if (days > 30) {
                        convTime = "Vor ${days / 30} Monaten"
                    } else {
                        convTime = "Vor ${days / 7} Wochen"
                    }
                } else if (days < 7) {
                    convTime = "Vor $days Tagen"
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convTime
    }

}
