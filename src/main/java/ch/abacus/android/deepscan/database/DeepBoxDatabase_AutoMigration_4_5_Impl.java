/*
 * Room migration from schema version 4 to 5 that adds a nullable text column to deepbox_file.
 * Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_4_5_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `error_message` TEXT DEFAULT NULL");
  }
}
