/*
 * Room DAO for deepbox_file, where rows belong to an account and are read newest first by date.
 */
package ch.abacus.android.deepscan.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile

import kotlinx.coroutines.flow.Flow

@Dao
interface DeepBoxFileDao {
    @Query(
        "SELECT * FROM deepbox_file " +
                "WHERE deepbox_account_id = :accountId " +
                "ORDER BY date DESC"
    )
    /**
     * A null accountId makes deepbox_account_id = NULL never true, so the flow emits an empty list.
     */
    fun getAllFiles(accountId: Long?): Flow<List<LocalDeepBoxFile>>

    /**
     * uploaded = 0 selects files not yet uploaded; LIMIT 20 caps each call, so 25 pending files
     * need two calls.
     */
    @Query("SELECT * FROM deepbox_file WHERE uploaded = 0 AND deepbox_account_id = :accountId ORDER BY date DESC LIMIT 20")
    suspend fun getAllOfflineFilesWithoutFlow(accountId: Long): List<LocalDeepBoxFile>

    /**
     * REPLACE overwrites any row with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(localDeepBoxFile: LocalDeepBoxFile)

    @Query("DELETE FROM deepbox_file WHERE id = :id")
    suspend fun deleteFile(id: Long)

    /**
     * Removes files of every account, not only one.
     */
    @Query("DELETE FROM deepbox_file")
    suspend fun deleteAll()

    /**
     * Not suspend, so it blocks the calling thread.
     */
    @Query("SELECT * FROM deepbox_file WHERE id = :id")
    fun getFilesToId(id: Long): List<LocalDeepBoxFile>

    /**
     * Matches by primary key; if no row has that key, nothing is written.
     */
    @Update
    suspend fun updateFile(localDeepBoxFile: LocalDeepBoxFile)
}
