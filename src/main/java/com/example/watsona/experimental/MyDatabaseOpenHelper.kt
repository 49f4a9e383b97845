/*
 * Provides one shared SQLite helper per process for the database "plz" at version 1, created
 * lazily by getInstance; onCreate and onUpgrade do nothing.
 */
package com.example.watsona.experimental

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper

class MyDatabaseOpenHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "plz", null, 1) {
    companion object {
        private var instance: MyDatabaseOpenHelper? = null

        /**
         * Synchronized so concurrent first calls cannot build two helpers.
         */
        @Synchronized
        fun getInstance(ctx: Context): MyDatabaseOpenHelper {
            if (instance == null) {
                // Keeps the application context, so no shorter-lived context is retained.
                instance = MyDatabaseOpenHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }

    // Shared helper for the given context's application context
    val Context.database: MyDatabaseOpenHelper
        get() = getInstance(applicationContext)

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
