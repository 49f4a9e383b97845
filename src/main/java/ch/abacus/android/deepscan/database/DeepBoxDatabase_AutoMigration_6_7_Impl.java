/*
 * Room migration from schema version 6 to 7 that adds a nullable text column named size to
 * deepbox_file. Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_6_7_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `size` TEXT DEFAULT NULL");
  }
}
