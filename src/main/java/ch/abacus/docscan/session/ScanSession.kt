/*
 * Room entity for the sessions table, keyed by a guid that starts empty.
 */
package ch.abacus.docscan.session

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sessions")
class ScanSession {
    @PrimaryKey
    var guid = ""
}
