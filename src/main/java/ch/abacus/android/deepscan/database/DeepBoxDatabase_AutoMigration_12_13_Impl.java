/*
 * Room migration from schema version 12 to 13 that adds one nullable integer column to
 * deepbox_account. Existing rows start with NULL.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_12_13_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_12_13_Impl() {
    super(12, 13);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_account` ADD COLUMN `user_background_hsv` INTEGER DEFAULT NULL");
  }
}
