/*
 * Declares the Room database with tables for accounts, local files and tags, and hands out one
 * shared instance through getDatabase. Callers reach the tables only through the three DAOs this
 * instance exposes. The listed converters let Room store dates and list fields in single columns.
 */
package ch.abacus.android.deepscan.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import ch.abacus.android.deepscan.database.converters.ArrayListConverter
import ch.abacus.android.deepscan.database.converters.DateConverter
import ch.abacus.android.deepscan.database.converters.TagConverter
import ch.abacus.android.deepscan.database.daos.DeepBoxAccountDao
import ch.abacus.android.deepscan.database.daos.DeepBoxFileDao
import ch.abacus.android.deepscan.database.daos.DeepBoxTagDao
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.models.DeepBoxTag

/**
 * Changing any entity needs a new version number. No migration is registered with the builder; a
 * schema from version 1 on is brought to 13 by the auto-migrations DeepBoxDatabase_Impl lists.
 */
@Database(
    entities = [DeepboxAccount::class, LocalDeepBoxFile::class, DeepBoxTag::class],
    version = 13,
    exportSchema = false
)
/**
 * These converters apply to every entity and DAO of this database, so each list field is stored as
 * JSON text.
 */
@TypeConverters(DateConverter::class, TagConverter::class, ArrayListConverter::class)
abstract class DeepBoxDatabase : RoomDatabase() {
    companion object {
        /**
         * Makes a write to INSTANCE by one thread visible to threads reading it outside the lock.
         */
        @Volatile
        private var INSTANCE: DeepBoxDatabase? = null

        fun getDatabase(context: Context): DeepBoxDatabase {
            // Returns the cached instance without locking; only when it is null does the call lock
            // on the companion and build one.
            return INSTANCE ?: synchronized(this) {
                // applicationContext keeps the database from holding on to an Activity; the name
                // deepbox_database fixes the file the data lives in across launches.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DeepBoxDatabase::class.java,
                    "deepbox_database"
                )
                    .build()
                INSTANCE = instance
                instance
            }
        }
    }
    /**
     * Room generates these implementations; each DAO runs its queries against this database.
     */
    abstract fun deepBoxAccountDao(): DeepBoxAccountDao
    abstract fun deepBoxFileDao(): DeepBoxFileDao
    abstract fun deepBoxTagDao(): DeepBoxTagDao

}
