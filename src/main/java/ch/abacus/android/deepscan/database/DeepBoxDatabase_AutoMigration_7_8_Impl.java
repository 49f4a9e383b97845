/*
 * Room migration from schema version 7 to 8 that adds a nullable integer column to deepbox_file.
 * Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_7_8_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `currentlyUploading` INTEGER DEFAULT NULL");
  }
}
