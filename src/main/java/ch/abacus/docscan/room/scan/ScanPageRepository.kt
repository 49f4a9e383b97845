package ch.abacus.docscan.room.scan

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.session.ScanSession

class ScanPageRepository(private val scanPagesDao: ScanPagesDao) {
    fun getSession(sessionGuid: String): ScanSession {
        return scanPagesDao.getSession(sessionGuid)
    }

    fun insertScanPage(sessionGuid: String, scanPage: ScanPage) {
        scanPagesDao.insertScanPage(scanPage.entity(sessionGuid))
    }

    fun updateScanPage(sessionGuid: String, scanPage: ScanPage) {
        scanPagesDao.updateScanPage(scanPage.entity(sessionGuid))
    }

    fun insertOrUpdateSession(session: ScanSession) {
        scanPagesDao.insertOrUpdateSession(session)
    }

    /**
     * Null when no row has this guid.
     */
    fun getScanPage(guid: String): ScanPage? {
        return scanPagesDao.getScanPage(guid)?.getScanPage()
    }

    /**
     * Returns null when the DAO yields no LiveData; its value is null when no row has this guid or
     * the row is too big to read (the query runs later, on Room's thread, where the DAO catches it).
     */
    fun getScanPageLiveData(guid: String): LiveData<ScanPage?>? {
        return scanPagesDao.getScanPageLiveData(guid)?.let { liveData -> liveData.map { roomEntity -> roomEntity?.getScanPage() } }
    }

    fun getScanPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPage>>? {
        // Maps each Room entity to its page on every emission, so observers never see
        // ScanPageEntity.
        return scanPagesDao.getScanPagesForSessionLiveData(sessionGuid)?.let { liveData -> liveData.map { roomEntities -> roomEntities.map { it.getScanPage() } } }
    }

    fun getSessionsLiveData(): LiveData<List<ScanSession>> {
        return scanPagesDao.getSessionsLiveData()
    }

    fun getSessionLiveData(sessionGuid: String): LiveData<ScanSession> {
        return scanPagesDao.getSessionLiveData(sessionGuid)
    }

    fun getScanPages(sessionId: String): List<ScanPage> = scanPagesDao.getScanPages(sessionId).map { it.getScanPage() }
    fun getSessions(): List<ScanSession> = scanPagesDao.getSessions()

    /**
     * Removes the session's pages and then its row, in that order, without a shared transaction.
     */
    fun deleteSessionAndScanPages(sessionId: String) = scanPagesDao.deleteSessionAndScanPages(sessionId)
}
