/*
 * Room DAO for the locations table. Reads return LiveData that Room refreshes when the table
 * changes. Writes are blocking calls, so callers must run them off the main thread.
 */
package ch.abacus.docscan.room.gps

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ch.abacus.docscan.gps.LocationEntity

@Dao
interface LocationDao {

    @Query("SELECT * FROM locations")
    fun fetchAllLocation(): LiveData<List<LocationEntity>>

    /**
     * REPLACE overwrites any existing row with the same primary key, and the call returns the new
     * row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLocation(locationEntity: LocationEntity?): Long?

    @Query("SELECT * FROM locations WHERE id=:id")
    fun getLocation(id: Int): LiveData<LocationEntity>

    @Delete
    fun deleteLocation(locationEntity: LocationEntity?)

    @Update
    fun updateLocation(locationEntity: LocationEntity?)
}
