/*
 * Checks the queue rules behind uploading and the dashboard, using rows written straight into the
 * local database and the stub servers as the other side. An upload pass is started through
 * DeepBoxViewModel.networkStateChanged. The tests cover which rows a pass takes, which folder the
 * file lands in, and what a row records when it is offline or refused. They also show that a
 * rejected token refresh stops the retries and that the repository's uploaded-files flow follows
 * the active account. Every check polls the database, because the upload runs off the test thread.
 */
package ch.abacus.android.deepscan.viewmodels

import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.file
import ch.abacus.android.deepscan.CoreTestSupport.fileDao
import ch.abacus.android.deepscan.CoreTestSupport.queueFile
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.network.TokenAuthenticator
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import stubs.server.StubServers

/** What the upload and the dashboard rest on: which rows are retried, where they go, how failures are kept. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UploadRulesTest {

    @Before
    fun setUp() {
        StubServers.start()
    }

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    /**
     * Taken from Koin's global context, so the test gets the same wiring the app uses.
     */
    private fun viewModel(): DeepBoxViewModel = GlobalContext.get().get<DeepBoxViewModel>()

    /**
     * Changes the row in place and writes it back through the DAO, blocking until the write is
     * done.
     */
    private fun update(row: LocalDeepBoxFile, change: LocalDeepBoxFile.() -> Unit) = runBlocking { fileDao.insert(row.apply(change)) }

    @Test
    fun onlyNetworkFailuresAreRetriedAndAChosenFolderGetsTheFile() {
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        // the folder path of the new-item dialog: files root, then "Verträge"; the last one is chosen
        val intoFolder = queueFile(account.id, "contract.pdf")
        update(intoFolder) { selectedBoxesNodeIds = arrayListOf("f0000000-0000-4000-8000-000000000001", "10000000-0000-4000-8000-000000000001") }
        val refused = queueFile(account.id, "refused.pdf")
        // Marked as not a network failure, so the retry pass must skip it.
        update(refused) { failedDueToNetworkIssue = false }
        val running = queueFile(account.id, "running.pdf")
        // A row already flagged as uploading must be left alone by the pass.
        update(running) { currentlyUploading = true }

        // Reporting the network as back is what starts the upload pass over the account's queued
        // rows.
        viewModel().networkStateChanged(true, account.id, true)
        val uploaded = waitFor { file(intoFolder.id)?.takeIf { it.uploaded } }
        // The uploaded node sits in the stub server's store, and its parent is the last folder of
        // the chosen path.
        assertEquals("10000000-0000-4000-8000-000000000001", StubServers.api.store.node(uploaded.nodeId).parentId)
        assertFalse(file(refused.id)!!.uploaded)
        assertFalse(file(running.id)!!.uploaded)
    }

    @Test
    fun failuresAreKeptOnTheRow() {
        val account = CoreTestSupport.storeAccount()
        val offline = queueFile(account.id, "offline.pdf")
        // The network is switched off after the row is queued, so the pass that follows finds no
        // connection.
        CoreTestSupport.networkOn(false)
        val viewModel = viewModel()

        // no network: kept for a later retry with the offline message
        viewModel.networkStateChanged(true, account.id, true)
        // Waits until the error message differs from a one-space value and the uploading flag is
        // cleared.
        val waiting = waitFor { file(offline.id)?.takeIf { it.errorMessage != " " && it.currentlyUploading == false } }
        assertEquals(CoreTestSupport.app.getString(R.string.feeder_offline_queue_manual), waiting.errorMessage)
        assertEquals(true, waiting.failedDueToNetworkIssue)

        // the server refuses (no such folder): not retried as a network failure
        CoreTestSupport.networkOn()
        // A node id the stub server does not know, so this upload is answered with 404.
        update(waiting) { selectedBoxesNodeIds = arrayListOf("10000000-0000-4000-8000-00000000dead") }
        viewModel.networkStateChanged(true, account.id, true)
        val refused = waitFor { file(offline.id)?.takeIf { it.failedDueToNetworkIssue == false } }
        assertFalse(refused.uploaded)
        // The full message is passed as the assertion text, so it is shown if the prefix does not
        // match.
        assertTrue(refused.errorMessage!!, refused.errorMessage!!.startsWith("Upload to Belege failed - HTTP 404"))
    }

    @Test
    fun refusedRefreshEndsTheRetries() {
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        val row = queueFile(account.id)
        // Both tokens are made useless: requests fail with 401, and the refresh that would recover
        // from that is rejected.
        StubServers.expireAccessTokens()
        StubServers.revokeRefreshTokens()
        viewModel().networkStateChanged(true, account.id, true)
        val failed = waitFor { file(row.id)?.takeIf { it.failedDueToNetworkIssue == false } }
        // A refused refresh is kept as a refusal, not as a network failure, so the row leaves the
        // retry pool.
        assertTrue(failed.errorMessage!!, failed.errorMessage!!.contains("401"))

        // OkHttp asks again after each 401; past the second retry the authenticator gives up unasked
        val retried = Request.Builder().url(StubServers.apiUrl).header("RetryCount", "2").build()
        // A hand-built 401 whose request already carries RetryCount 2 tests the authenticator's
        // limit without any network; a null result tells OkHttp to stop and return the 401.
        val response = Response.Builder().request(retried).protocol(Protocol.HTTP_1_1).code(401).message("").build()
        assertNull(TokenAuthenticator().authenticate(null, response))
    }

    @Test
    fun dashboardFilesFollowTheActiveAccount() {
        val first = CoreTestSupport.storeAccount()
        // The second account starts inactive and has its own node id.
        val second = CoreTestSupport.storeAccount(active = false, nodeId = "d0000000-0000-4000-8000-0000000000d2")
        queueFile(first.id, "first.pdf", Date(1))
        queueFile(second.id, "second.pdf", Date(1))
        // Synchronized because the collector appends on an IO thread while the test thread reads
        // the list.
        val emitted = Collections.synchronizedList(ArrayList<List<String>>())
        val repository = GlobalContext.get().get<DeepBoxRepository>()
        // Launched in GlobalScope so collection keeps running between the waits; it is cancelled
        // at the end.
        val collecting = GlobalScope.launch(Dispatchers.IO) { repository.allUploadedFiles.collect { files -> emitted.add(files.map { it.title }) } }
        waitFor { emitted.lastOrNull() == listOf("first.pdf") }

        runBlocking {
            CoreTestSupport.accountDao.updateAccount(first.apply { isActive = false })
            CoreTestSupport.accountDao.updateAccount(second.apply { isActive = true })
        }
        waitFor { emitted.lastOrNull() == listOf("second.pdf") }
        // Emissions before this index belong to the old active account and are left out of the
        // checks below.
        val switched = emitted.size
        // changes to both accounts' files: only the active one's reach the dashboard
        queueFile(first.id, "late.pdf", Date(2))
        queueFile(second.id, "now.pdf", Date(2))
        // Expects the newest row first: now.pdf, dated Date(2), before second.pdf, dated Date(1).
        waitFor { listOf("now.pdf", "second.pdf") in emitted.drop(switched) }
        // A short pause gives any late emission for the inactive account a chance to arrive before
        // the test checks that none did.
        Thread.sleep(300)
        assertTrue(emitted.drop(switched).toString(), emitted.drop(switched).none { "first.pdf" in it || "late.pdf" in it })
        collecting.cancel()
    }
}
