/*
 * Room database that holds the session and page tables and uses Converters for column types. Room
 * checks the stored schema against version 7.
 */
package ch.abacus.docscan.room.scan

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import ch.abacus.docscan.serialization.Converters
import ch.abacus.docscan.session.ScanSession

@Database(entities = [ScanSession::class, ScanPageEntity::class], version = 7)
@TypeConverters(Converters::class)
abstract class ScanSessionDatabase : RoomDatabase() {
    abstract fun sessionPagesDao(): ScanPagesDao
}
