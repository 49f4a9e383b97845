/*
 * Room migration from schema version 3 to 4 that adds a nullable integer column to
 * deepbox_account. Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_3_4_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_account` ADD COLUMN `is_active` INTEGER DEFAULT NULL");
  }
}
