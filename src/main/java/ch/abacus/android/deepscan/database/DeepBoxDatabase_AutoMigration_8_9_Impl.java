/*
 * Room migration from schema version 8 to 9 that adds one nullable integer column to deepbox_file.
 * Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_8_9_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `failed_due_network_issue` INTEGER DEFAULT NULL");
  }
}
