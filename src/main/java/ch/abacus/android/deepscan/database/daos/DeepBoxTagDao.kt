package ch.abacus.android.deepscan.database.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import ch.abacus.android.deepscan.models.DeepBoxTag

import kotlinx.coroutines.flow.Flow

@Dao
interface DeepBoxTagDao  {

    @Query("SELECT * FROM deepbox_tags ")
    fun getAllTags(): Flow<List<DeepBoxTag>>

    @Query("SELECT * FROM deepbox_tags ")
    suspend fun getAllTagsWithoutFlow(): List<DeepBoxTag?>

    /**
     * Returns the new row id; no conflict strategy, so a duplicate key throws.
     */
    @Insert
    suspend fun insert(deepBoxTag: DeepBoxTag): Long

    @Query("DELETE FROM deepbox_tags WHERE id = :id")
    suspend fun deleteTag(id: Long)

}
