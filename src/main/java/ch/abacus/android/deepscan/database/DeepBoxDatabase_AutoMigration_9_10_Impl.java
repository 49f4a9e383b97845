/*
 * Room migration from schema version 9 to 10 that adds three nullable text columns to deepbox_tag,
 * one statement each. Existing rows get NULL in all three.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_9_10_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_tag` ADD COLUMN `colorBg` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `deepbox_tag` ADD COLUMN `colorFg` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `deepbox_tag` ADD COLUMN `key` TEXT DEFAULT NULL");
  }
}
