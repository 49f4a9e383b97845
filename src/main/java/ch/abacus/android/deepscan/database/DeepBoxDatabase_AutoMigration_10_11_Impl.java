/*
 * Room migration from schema version 10 to 11 that adds two nullable text columns to deepbox_file.
 * Existing rows get NULL in both columns.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_10_11_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_10_11_Impl() {
    super(10, 11);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `selected_boxes_node_ids` TEXT DEFAULT NULL");
    db.execSQL("ALTER TABLE `deepbox_file` ADD COLUMN `selected_boxes_titles` TEXT DEFAULT NULL");
  }
}
