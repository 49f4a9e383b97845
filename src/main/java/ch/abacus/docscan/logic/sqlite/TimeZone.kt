/*
 * Holds one stored time zone row (country code, coordinates, comment, zone name) and maps either a
 * capture location or a country code to a java.util.TimeZone. Both lookups read the list cached by
 * TimeZones.getInstance and pick one row. toJavaTimezone then resolves that row's zone name
 * against the platform's available IDs. The result is null when no platform ID matches, and also
 * when no row has the given country.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context
import android.location.Location

import ch.abacus.docscan.model.metadata.CaptureLocation

import java.util.Locale

class TimeZone(val countryCode: String, val latitude: Float, val longitude: Float, val comments: String?, val zone: String) {

    companion object {
        fun timeZone(location: CaptureLocation, context: Context): java.util.TimeZone? {
            return closestTo(location, context).toJavaTimezone()
        }

        fun timeZone(country: String, context: Context): java.util.TimeZone? {
            return inCountry(country, context)?.toJavaTimezone()
        }

        /**
         * Picks the row nearest to the capture point by Location.distanceTo; the !! throws if the
         * cached list is empty.
         */
        private fun closestTo(location: CaptureLocation, context: Context): TimeZone {
            val instance = TimeZones.getInstance(context)

            val location1 = Location("Capture Location")
            location1.latitude = location.latitude
            location1.longitude = location.longitude

            return instance.timeZones.minByOrNull {
                val location2 = Location("TimeZoneLocation")
                location2.latitude = it.latitude.toDouble()
                location2.longitude = it.longitude.toDouble()

                location1.distanceTo(location2)
            }!!
        }

        private fun inCountry(country: String, context: Context): TimeZone? {
            val instance = TimeZones.getInstance(context)
            // Codes are upper-cased in Locale.US on both sides, so "ch" matches "CH"; the first
            // matching row wins.
            return instance.timeZones.firstOrNull { it.countryCode.uppercase(Locale.US) == country.uppercase(Locale.US) }
        }
    }

    fun toJavaTimezone(): java.util.TimeZone? {
        // Compares case-insensitively, so a zone name stored in a different case still resolves to
        // the platform's own spelling of the ID.
        return java.util.TimeZone.getAvailableIDs()
            .firstOrNull { it.uppercase(Locale.US) == zone.uppercase(Locale.US) }
            ?.let { java.util.TimeZone.getTimeZone(it) }
    }

}
