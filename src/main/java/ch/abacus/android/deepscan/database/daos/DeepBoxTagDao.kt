package ch.abacus.android.deepscan.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ch.abacus.android.deepscan.models.DeepBoxTag

import kotlinx.coroutines.flow.Flow

@Dao
interface DeepBoxTagDao  {

    @Query("SELECT * FROM deepbox_tag")
    fun getAllTags(): Flow<List<DeepBoxTag>>

    @Query("SELECT * FROM deepbox_tag")
    suspend fun getAllTagsWithoutFlow(): List<DeepBoxTag>

    /**
     * Returns the row id; REPLACE overwrites the row with the same id, so insert also updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(deepBoxTag: DeepBoxTag): Long

    @Query("DELETE FROM deepbox_tag WHERE id = :id")
    suspend fun deleteTag(id: Long)

}
