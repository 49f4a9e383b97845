/*
 * Caches all time zone rows in a singleton. The first getInstance call opens DatabaseAccess, reads
 * the rows with getTimeZones, closes the database and stores the result; later calls return the
 * same object.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context

class TimeZones private constructor() {

    companion object {
        var instance: TimeZones? = null

        fun getInstance(context: Context): TimeZones {
            if (instance != null) {
                return instance!!
            }

            val timeZonesSet = TimeZones()

            val databaseAccess = DatabaseAccess.getInstance(context)
            databaseAccess.open()
            timeZonesSet.timeZones = databaseAccess.getTimeZones()
            databaseAccess.close()

            instance = timeZonesSet

            return instance!!
        }
    }

    /**
     * Empty until getInstance replaces it with the database rows.
     */
    public var timeZones = listOf<TimeZone>()
}
