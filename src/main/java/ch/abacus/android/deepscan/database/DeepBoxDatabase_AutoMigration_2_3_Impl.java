/*
 * Room migration from schema version 2 to 3 that adds a nullable integer column to deepbox_file.
 * Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_2_3_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `document_date` INTEGER DEFAULT NULL");
  }
}
