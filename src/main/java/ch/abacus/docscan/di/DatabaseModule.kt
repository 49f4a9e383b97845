/*
 * Declares Koin bindings for two Room databases, their repositories and the upgrade steps of the
 * scan session database. The session database singleton resolves the migration array from the
 * factory binding, so Room can step an older on-disk schema up one version at a time, while the
 * location database is built without migrations. The repositories are created anew on each
 * request, but they wrap DAOs taken from the shared database singletons.
 */
package ch.abacus.docscan.di

import android.database.sqlite.SQLiteException
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.room.gps.LocationDatabase
import ch.abacus.docscan.room.gps.LocationRepository
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.room.scan.ScanSessionDatabase
import ch.abacus.docscan.util.compress
import java.io.File
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val databaseModule = module {
    single {
        // Room chains these steps from the installed schema version to the current one; for
        // example, a version 3 file runs 3→4, 4→5, 5→6 and then 6→7.
        val migrations = get<Array<Migration>>()

        Room.databaseBuilder(androidContext(), ScanSessionDatabase::class.java, "session_database")
            .addMigrations(*migrations)
            .build()
    }

    single {
        Room.databaseBuilder(androidContext(), LocationDatabase::class.java, "location_db")
            .build()
    }

    factory {
        arrayOf(
            object : Migration(1, 2) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // nothing to migrate
                }
            },
            object : Migration(2, 3) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // The empty-string default fills the new NOT NULL column for every existing
                    // row without a separate update.
                    database.execSQL("ALTER TABLE scan_pages ADD COLUMN qr_code TEXT NOT NULL DEFAULT ''")
                }
            },
            object : Migration(3, 4) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    database.execSQL("ALTER TABLE scan_pages ADD COLUMN esr_code TEXT NOT NULL DEFAULT ''")
                }
            },
            object : Migration(4, 5) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Pages stored before this version take the receipt type's raw value as their
                    // document type.
                    val type = DocumentType.receipt
                    database.execSQL("ALTER TABLE scan_pages ADD COLUMN document_type INTEGER NOT NULL DEFAULT ${type.rawValue}")
                }
            },
            object : Migration(5, 6) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // Every page row is read first, and the column is only cleared after the loop,
                    // so no row is updated while the cursor is still moving through the table.
                    val cursor = database.query("SELECT * FROM scan_pages")

                    val root = androidContext().applicationContext.filesDir
                    // The compressed files go into a "jz" folder under the app's files directory,
                    // which is created if it does not exist yet.
                    val jz = File(root, "jz")
                    if (!jz.exists()) {
                        jz.mkdir()
                    }

                    // A guid is added only after its file has been written, so only those rows
                    // have their JSON cleared below.
                    val copied = mutableListOf<String>()
                    // move each page's structure json into a compressed file named after its guid
                    while (cursor.moveToNext()) {
                        // A null guid or a null JSON throws, and any failure while writing is
                        // swallowed, so that page keeps its JSON in the table and the loop goes
                        // on.
                        try {
                            cursor.getString(cursor.getColumnIndexOrThrow("guid"))?.let { guid ->
                                cursor.getString(cursor.getColumnIndexOrThrow("structure_json"))
                                    ?.let { json ->
                                        val file = File(jz, "$guid.json.gz")
                                        file.writeBytes(json.compress())
                                        copied.add(guid)
                                    } ?: throw NoSuchFieldException()
                            } ?: throw NoSuchFieldException()
                        } catch (_: Exception) {
                            // do nothing
                        }
                    }

                    // clear the structure_json column of each copied page
                    copied.forEach { guid ->
                        database.execSQL("UPDATE scan_pages SET structure_json = '' WHERE guid = ?", arrayOf<Any>(guid))
                    }
                }
            },
            object : Migration(6, 7) {
                override fun migrate(database: SupportSQLiteDatabase) {
                    // A failing ALTER, for example when the column already exists, is ignored so
                    // the upgrade still completes.
                    try {
                        database.execSQL("ALTER TABLE scan_pages ADD COLUMN source_uri TEXT NOT NULL DEFAULT ''")
                    } catch (_: SQLiteException) {
                        // do nothing
                    }
                }
            }
        )
    }

    factory {
        ScanPageRepository(
            scanPagesDao = get<ScanSessionDatabase>().sessionPagesDao()
        )
    }

    factory {
        LocationRepository(
            locationDao = get<LocationDatabase>().dao(),
        )
    }
}
