/*
 * Checks the Room-backed scan page storage through the ScanSessionDatabase DAO and
 * ScanPageRepository taken from Koin, which ScanTestSupport.start sets up before each test.
 * ScanTestSupport.storedPage stores a session with one page and returns both, and the Room calls
 * run inside background. stopKoin after each test lets the next test start a fresh Koin context.
 */
package ch.abacus.docscan.room

import android.app.Application
import android.net.Uri
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.ScanTestSupport.background
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.room.scan.ScanSessionDatabase
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The scan session's pages in Room: deleted with their session, read when too big. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanPageRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun pagesAreDeletedBeforeTheirSession() {
        // deletePages clears one session's pages but keeps the session row, so the session list
        // still holds it.
        val dao = GlobalContext.get().get<ScanSessionDatabase>().sessionPagesDao()
        val (session, _) = ScanTestSupport.storedPage(Uri.parse("file:///page.png"), emptyList())
        background { dao.deletePages(session) }
        assertEquals(0, background { dao.getScanPages(session) }.size)
        assertEquals(listOf(session), background { dao.getSessions() }.map { it.guid })

        val (other, _) = ScanTestSupport.storedPage(Uri.parse("file:///other.png"), emptyList())
        // deleteSessionAndScanPages removes a second session completely, leaving only the first
        // one listed.
        background { GlobalContext.get().get<ScanPageRepository>().deleteSessionAndScanPages(other) }
        assertEquals(listOf(session), background { dao.getSessions() }.map { it.guid })
    }

    @Test
    fun aPageTooBigForTheCursorWindowIsObservedAsNull() {
        // a source URI of 3 MB: more than the 2 MB cursor window holds in one row
        val (_, page) = ScanTestSupport.storedPage(Uri.parse("file:///" + "a".repeat(3_000_000)), emptyList())
        val observed = AtomicBoolean()
        // Every emission must be null; the flag lets waitFor end once the first one has arrived.
        GlobalContext.get().get<ScanPageRepository>().getScanPageLiveData(page.id)!!.observeForever { value ->
            assertNull(value)
            observed.set(true)
        }
        ScanTestSupport.waitFor { observed.get() }
    }
}
