/*
 * Creates the deepbox_tag table when Room upgrades the database from schema 1 to 2. IF NOT EXISTS
 * lets the step run without failing on a database that already holds that table.
 */
package ch.abacus.android.deepscan.database;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

class DeepBoxDatabase_AutoMigration_1_2_Impl extends Migration {
  public DeepBoxDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(@NonNull final SupportSQLiteDatabase db) {
    // This takes schema version 1 to 2. The tag table is new; key and colors come with 9 to 10.
    db.execSQL("CREATE TABLE IF NOT EXISTS `deepbox_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `privateTag` INTEGER NOT NULL, `title` TEXT NOT NULL, `colorCodeSelected` INTEGER NOT NULL, `boxId` TEXT, `deepboxId` TEXT)");
  }
}
