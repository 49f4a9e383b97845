/*
 * Checks DeepBoxDatabase through Room on Robolectric. An in-memory instance tests the file DAO's
 * offline query, replace-on-insert and the account DAO's ordering by the nullable isActive flag. A
 * second test writes a version-1 database file by hand and checks that Room migrates it when it
 * opens the file. Both tests store the opened database in db so that tearDown closes it even when
 * an assertion fails.
 */
package ch.abacus.android.deepscan.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Room schema the app opens: its queries, insert as update, and the migrations from version 1. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DeepBoxDatabaseTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is nullable because a test can fail before it builds a database, and tearDown then
     * closes nothing.
     */
    private var db: DeepBoxDatabase? = null

    @After
    fun tearDown() {
        db?.close()
    }

    /**
     * The default id of 0 lets Room assign a new id, while passing an existing id makes insert
     * replace that row. Each list field holds a single element.
     */
    private fun file(accountId: Long, title: String, date: Long, uploaded: Boolean = false, id: Long = 0) = LocalDeepBoxFile(
        id, arrayListOf("d"), arrayListOf("b"), arrayListOf("Box"), "", "/f/$title", title, deepBoxAccountId = accountId,
        mimeType = "application/pdf", selectedDocTypeId = null, selectedDocTypeName = null, date = Date(date),
        expirationDate = null, reminderDate = null, uploaded = uploaded, selectedTags = null, docScannerJson = null
    )

    @Test
    fun offlineQueryAndInsertAsUpdate() = runBlocking {
        // allowMainThreadQueries lets any blocking DAO call run on the test thread.
        val db = Room.inMemoryDatabaseBuilder(app, DeepBoxDatabase::class.java).allowMainThreadQueries().build().also { db = it }
        val files = db.deepBoxFileDao()
        (1..22).forEach { files.insert(file(1, "f$it", it.toLong())) }
        files.insert(file(1, "sent", 100, uploaded = true))
        files.insert(file(2, "other", 200))

        // not uploaded, this account only, newest first, at most 20
        val offline = files.getAllOfflineFilesWithoutFlow(1)
        // There are 24 rows, but "sent" is uploaded and "other" belongs to account 2, which leaves
        // f1 to f22. Taking them newest first with a limit of 20 gives f22 down to f3.
        assertEquals((22 downTo 3).map { "f$it" }, offline.map { it.title })

        // insert of an existing id replaces the row, the app's way of updating progress and state
        val row = offline.first().apply { uploadProgress = 40 }
        files.insert(row)
        // The same ids come back in the same order, so the replacement neither added a row nor
        // moved one.
        assertEquals(offline.map { it.id }, files.getAllOfflineFilesWithoutFlow(1).map { it.id })
        assertEquals(40, files.getFilesToId(row.id).single().uploadProgress)

        // nullable flags survive; the query sorts not set, inactive, active
        val accounts = db.deepBoxAccountDao()
        // The string template gives each row a distinct deepboxNodeId: "true", "false" or "null".
        listOf(true, false, null).forEach { accounts.insert(DeepboxAccount(deepboxNodeId = "$it", isActive = it)) }
        // The rows were inserted as true, false, null, yet they come back as null, false, true.
        assertEquals(listOf(null, false, true), accounts.getAllAccountsWithoutFlow().map { it.isActive })
    }

    @Test
    fun versionOneDatabaseIsMigratedToTheCurrentSchema() = runBlocking {
        // the tables before any auto-migration: the later columns and the tag table don't exist yet
        val path = app.getDatabasePath("old.db").apply { parentFile!!.mkdirs() }
        // The file is written with plain SQLiteDatabase rather than Room, so only the version-1
        // tables exist and Room must migrate them.
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            execSQL("CREATE TABLE `deepbox_account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` TEXT, `username` TEXT NOT NULL, `user_initials` TEXT, `email` TEXT, `api_url` TEXT, `deepbox_node_id` TEXT NOT NULL, `deepbox_name` TEXT, `box_node_id` TEXT, `box_name` TEXT, `access_token` TEXT, `refresh_token` TEXT)")
            execSQL("CREATE TABLE `deepbox_file` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deepbox_node_ids` TEXT NOT NULL, `box_node_ids` TEXT NOT NULL, `box_node_names` TEXT NOT NULL, `node_is` TEXT NOT NULL, `file_url` TEXT NOT NULL, `title` TEXT NOT NULL, `deepbox_account_id` INTEGER NOT NULL, `is_docscanner_file` INTEGER NOT NULL, `mime_type` TEXT, `selected_doctype_id` TEXT, `selected_doctype_name` TEXT, `comment` TEXT, `date` INTEGER, `expiration_date` INTEGER, `reminder_date` INTEGER, `uploaded` INTEGER NOT NULL, `selected_tags` TEXT, `docscanner_json` TEXT)")
            execSQL("INSERT INTO deepbox_account (username, deepbox_node_id, refresh_token) VALUES ('Anna', 'd', 'r')")
            // The user_version of 1 makes Room treat the file as version 1 and run every migration
            // up to the current schema.
            version = 1
            close()
        }
        val db = Room.databaseBuilder(app, DeepBoxDatabase::class.java, "old.db").build().also { db = it }
        // single() shows that the one account row survived the migration.
        val account = db.deepBoxAccountDao().getAllAccountsWithoutFlow().single()
        assertEquals("r", account.refreshToken)
        // Version 1 has no isActive column, so the migrated row holds null.
        assertEquals(null, account.isActive)
        // The tag query throws if the migration did not create the tag table.
        db.deepBoxTagDao().getAllTagsWithoutFlow()
        // Inserting a file with every current column shows that the file table gained the newer
        // columns.
        db.deepBoxFileDao().insert(file(account.id, "new", 1))
        assertEquals(1, db.deepBoxFileDao().getAllOfflineFilesWithoutFlow(account.id).size)
    }
}
