/*
 * Room database over the single LocationEntity table at schema version 1, with rows reached
 * through dao().
 */
package ch.abacus.docscan.room.gps

import androidx.room.Database
import androidx.room.RoomDatabase
import ch.abacus.docscan.gps.LocationEntity

@Database(entities = [LocationEntity::class], version = 1)
abstract class LocationDatabase: RoomDatabase() {
    abstract fun dao(): LocationDao
}
