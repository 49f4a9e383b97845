/*
 * Room DAO for the scan_pages and sessions tables, with page rows as ScanPageEntity and session
 * rows as ScanSession. Plain queries run at once and return rows, while the LiveData queries give
 * holders that Room refreshes when their tables change. insertOrUpdateSession tries an insert
 * first and switches to an update on a key clash, both inside one transaction.
 * deleteSessionAndScanPages removes a session's pages before the session row.
 */
package ch.abacus.docscan.room.scan

import android.database.sqlite.SQLiteConstraintException
import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import ch.abacus.docscan.session.ScanSession

@Dao
abstract class ScanPagesDao {
    @Insert
    abstract fun insertScanPage(scanPage: ScanPageEntity)

    @Update
    abstract fun updateScanPage(scanPage: ScanPageEntity)

    @Insert
    abstract fun insertSession(session: ScanSession)

    @Update
    abstract fun updateSession(session: ScanSession)

    // Falls back to an update when the session already exists
    @Transaction
    open fun insertOrUpdateSession(session: ScanSession) {
        try {
            // A constraint clash aborts only this statement, so the update below still runs in the
            // same transaction.
            insertSession(session)
        } catch (constraintException: SQLiteConstraintException) {
            // Any other exception type is not caught and leaves the transaction.
            updateSession(session)
        }
    }

    /**
     * One-shot lookup by page guid that returns null when no row matches.
     */
    @Query("SELECT * FROM scan_pages WHERE guid = :guid")
    abstract fun getScanPage(guid: String): ScanPageEntity?

    @Query("SELECT * FROM scan_pages WHERE guid = :guid")
    abstract fun getScanPageLiveData(guid: String): LiveData<ScanPageEntity?>?

    @Query("SELECT * FROM scan_pages WHERE session_guid = :sessionGuid")
    abstract fun getScanPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPageEntity>>?

    @Query("SELECT * FROM sessions")
    abstract fun getSessionsLiveData(): LiveData<List<ScanSession>>

    /**
     * Gives the same rows as getScanPagesForSessionLiveData, but once. With no ORDER BY, the query
     * does not fix the row order.
     */
    @Query("SELECT * FROM scan_pages WHERE session_guid = :sessionId")
    abstract fun getScanPages(sessionId: String): List<ScanPageEntity>

    @Query("SELECT * FROM sessions WHERE guid = :sessionId")
    abstract fun getSessionLiveData(sessionId: String): LiveData<ScanSession>

    @Query("SELECT * FROM sessions WHERE guid = :guid")
    abstract fun getSessionFromTable(guid: String): ScanSession

    /**
     * Passes straight through to getSessionFromTable and adds no logic of its own.
     */
    fun getSession(guid: String): ScanSession {
        return getSessionFromTable(guid)
    }

    @Query("SELECT * FROM sessions")
    abstract fun getSessions(): List<ScanSession>

    /**
     * Removes every session row whose guid equals sessionId. Its pages are not touched.
     */
    @Query("DELETE FROM sessions WHERE guid = :sessionId")
    abstract fun deleteSessions(sessionId: String)

    /**
     * Removes all page rows of the session. An unknown id deletes nothing and does not throw.
     */
    @Query("DELETE FROM scan_pages WHERE session_guid = :sessionId")
    abstract fun deletePages(sessionId: String)

    fun deleteSessionAndScanPages(sessionId: String) {
        // The pages go first, as they refer to their session. The two deletes are not wrapped in
        // @Transaction, so a failure after this line leaves a session without its pages.
        deletePages(sessionId)
        deleteSessions(sessionId)
    }
}
