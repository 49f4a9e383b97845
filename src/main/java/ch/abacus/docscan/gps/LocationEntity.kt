package ch.abacus.docscan.gps

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A recorded device position; ScanActivityViewModel stamps the first one onto new pages as
 * their capture location.
 */
@Entity(tableName = "locations")
class LocationEntity(
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0,
    var latitude: Double = 0.0,
    var longitude: Double = 0.0
)
