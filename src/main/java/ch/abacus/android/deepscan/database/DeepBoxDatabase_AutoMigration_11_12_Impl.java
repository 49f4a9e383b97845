/*
 * Room migration from schema version 11 to 12 that adds a nullable integer and a nullable text
 * column to deepbox_file. Existing rows get NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_11_12_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_11_12_Impl() {
    super(11, 12);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `upload_progress` INTEGER DEFAULT NULL");
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `upload_step` TEXT DEFAULT NULL");
  }
}
