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
     * Ascending order puts inactive (false) accounts before active ones; SQLite sorts NULL first,
     * before both.
     */
    @Query("SELECT * FROM deepbox_accounts ORDER BY isActive ASC")
    fun getAllAccounts(): Flow<List<DeepboxAccount>>

    @Query("SELECT * FROM deepbox_accounts ORDER BY isActive ASC")
    suspend fun getAllAccountsWithoutFlow(): List<DeepboxAccount>?

    @Query("SELECT * FROM deepbox_accounts WHERE deepboxNodeId = :deepboxNodeId")
    fun getAccountToDeepboxNodeId(deepboxNodeId: String): List<DeepboxAccount>?

    @Query("SELECT * FROM deepbox_accounts WHERE id = :id")
    fun getAllAccountsToId(id: Long): List<DeepboxAccount>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(deepboxAccount: DeepboxAccount)

    /**
     * Deleting a missing id removes nothing and does not throw.
     */
    @Query("DELETE FROM deepbox_accounts WHERE id = :id")
    suspend fun deleteAccount(id: Long)

    @Query("DELETE FROM deepbox_accounts")
    suspend fun deleteAll()

    @Update
    suspend fun updateAccount(account: DeepboxAccount)
}
