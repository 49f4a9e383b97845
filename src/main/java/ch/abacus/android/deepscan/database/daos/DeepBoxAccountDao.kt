/*
 * Room DAO for deepbox_account: reads come either as a Flow that emits again when the table
 * changes or as one-shot lists, and writes are suspend functions.
 */
package ch.abacus.android.deepscan.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ch.abacus.android.deepscan.database.models.DeepboxAccount

import kotlinx.coroutines.flow.Flow

@Dao
interface DeepBoxAccountDao {
    /**
     * Ascending on is_active puts inactive (0) before active (1); rows with a null is_active sort
     * first.
     */
    @Query("SELECT * FROM deepbox_account ORDER BY is_active ASC")
    fun getAllAccounts(): Flow<List<DeepboxAccount>>

    @Query("SELECT * FROM deepbox_account ORDER BY is_active ASC")
    suspend fun getAllAccountsWithoutFlow(): List<DeepboxAccount>

    /**
     * Not suspend, so it blocks; Room rejects such queries on the main thread by default.
     */
    @Query("SELECT * FROM deepbox_account WHERE deepbox_node_id = :deepboxNodeId")
    fun getAccountToDeepboxNodeId(deepboxNodeId: String): List<DeepboxAccount>

    @Query("SELECT * FROM deepbox_account WHERE id = :id")
    fun getAllAccountsToId(id: Long): List<DeepboxAccount>

    /**
     * REPLACE deletes a row with the same id and inserts the new one; id 0 lets autoGenerate
     * assign a fresh id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(deepboxAccount: DeepboxAccount)

    @Query("DELETE FROM deepbox_account WHERE id = :id")
    suspend fun deleteAccount(id: Long)

    @Query("DELETE FROM deepbox_account")
    suspend fun deleteAll()

    @Update
    suspend fun updateAccount(account: DeepboxAccount)
}
