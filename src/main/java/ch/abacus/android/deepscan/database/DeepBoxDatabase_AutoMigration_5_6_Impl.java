/*
 * Room migration from schema version 5 to 6 that adds a nullable integer column to
 * deepbox_account. Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_5_6_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_account` ADD COLUMN `dashboard_mode_list` INTEGER DEFAULT NULL");
  }
}
