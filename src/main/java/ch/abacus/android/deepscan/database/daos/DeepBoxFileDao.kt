package ch.abacus.android.deepscan.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile

import kotlinx.coroutines.flow.Flow

@Dao
interface DeepBoxFileDao {
    @Query(
        "SELECT * FROM deepbox_files " +
                "WHERE account_id = :accountId " +
                "ORDER BY modifiedAt DESC"
    )
    /**
     * A null accountId makes account_id = NULL never true, so the flow emits an empty list.
     */
    fun getAllFiles(accountId: Long?): Flow<List<LocalDeepBoxFile>>

    @Query("SELECT * FROM deepbox_files WHERE isOffline = 1 AND account_id = :accountId")
    suspend fun getAllAOfflineFilesWithoutFlow(accountId: Long): List<LocalDeepBoxFile>?

    @Insert
    suspend fun insert(localDeepBoxFile: LocalDeepBoxFile)

    @Query("DELETE FROM deepbox_files WHERE id = :id")
    suspend fun deleteFile(id: Long)

    @Query("DELETE FROM deepbox_files")
    suspend fun deleteAll()

    /**
     * Not suspend, so Room rejects a call from the main thread.
     */
    @Query("SELECT * FROM deepbox_files WHERE deepBoxId = :id")
    fun getFilesToId(id: Long): List<LocalDeepBoxFile>?

    @Update
    suspend fun updateFile(localDeepBoxFile: LocalDeepBoxFile)
}
