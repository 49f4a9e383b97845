/*
 * Opens plz.db at version 1 through SQLiteAssetHelper, which supplies the database from the app's
 * assets; DatabaseAccess reads all of its data through this helper.
 */
package ch.abacus.docscan.logic.sqlite

import android.content.Context
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper

class DatabaseOpenHelper(context: Context) : SQLiteAssetHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
    companion object {
        private val DATABASE_NAME = "plz.db"
        private val DATABASE_VERSION = 1
    }
}
