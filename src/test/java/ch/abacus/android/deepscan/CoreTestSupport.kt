/*
 * Shared helpers for the app's Robolectric tests. They read the DAOs from Koin, seed accounts and
 * queued uploads into Room, switch the shadow network on or off, and poll the main looper for
 * asynchronous results with waitFor. Tests start StubServers themselves and store their data
 * through these helpers. They then call tearDown, which waits for running HTTP calls, closes and
 * clears the static database instance, and stops Koin and the servers, so the next test builds
 * everything afresh.
 */
package ch.abacus.android.deepscan

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import ch.abacus.android.deepscan.database.DeepBoxDatabase
import ch.abacus.android.deepscan.database.daos.DeepBoxAccountDao
import ch.abacus.android.deepscan.database.daos.DeepBoxFileDao
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.network.ApiClientDeepBox
import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.server.StubServers

/** Shared steps of the app core's tests: the seeded DeepBox and box, accounts and queued rows in Room. */
object CoreTestSupport {
    const val DEEPBOX = "d0000000-0000-4000-8000-000000000001"
    const val BOX = "b0000000-0000-4000-8000-000000000001"

    val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Getters rather than stored values, so each use reads the current Koin graph, which tearDown
     * stops between tests.
     */
    val accountDao: DeepBoxAccountDao get() = GlobalContext.get().get()
    val fileDao: DeepBoxFileDao get() = GlobalContext.get().get()

    /** Runs the main looper until [value] gives non-null, letting background threads work meanwhile. */
    fun <T> waitFor(timeoutMs: Long = 60000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            // Any non-null result ends the wait except a Boolean false. A predicate such as
            // waitFor { a == b } therefore keeps polling until it holds and then returns true.
            value()?.let { if (it != false) return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(20)
        }
    }

    /** The active network has a transport, as AbaNetworkHelper requires; or none (off). */
    fun networkOn(on: Boolean = true) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        // Without a transport the capabilities are empty, which is how the network counts as off.
        if (on) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** An account on the stubs' DeepBox and box with tokens the sign-in stand-in issued. */
    fun storeAccount(active: Boolean? = true, tokens: StubServers.Tokens? = StubServers.issueTokens(), nodeId: String = DEEPBOX): DeepboxAccount {
        runBlocking {
            accountDao.insert(
                DeepboxAccount(
                    username = "Anna Muster", userInitials = "AM", email = "anna.muster@muster-ag.example",
                    apiUrl = StubServers.apiUrl, deepboxNodeId = nodeId, deepboxName = "Muster AG",
                    boxNodeId = BOX, boxName = "Belege", accessToken = tokens?.accessToken,
                    refreshToken = tokens?.refreshToken, isActive = active
                )
            )
        }
        // The row just inserted has the highest id, so it is found by maxByOrNull over all
        // accounts rather than through the insert call.
        return accounts().maxByOrNull { it.id }!!
    }

    /** A document queued for upload the way the new-item dialog leaves it. */
    fun queueFile(accountId: Long, title: String = "scan.pdf", date: Date = Date(), mimeType: String = "application/pdf", comment: String? = null): LocalDeepBoxFile {
        val file = File(app.filesDir, title).apply { writeBytes("%PDF-1.4 $title".toByteArray()) }
        // Id 0 is passed for the new row, so the stored row is read back below by account and
        // title to get its real id.
        val row = LocalDeepBoxFile(
            0, arrayListOf(DEEPBOX), arrayListOf(BOX), arrayListOf("Belege"), "", file.path, title,
            deepBoxAccountId = accountId, mimeType = mimeType, selectedDocTypeId = null,
            selectedDocTypeName = null, comment = comment, date = date, expirationDate = null, reminderDate = null,
            selectedTags = null, docScannerJson = null, errorMessage = " ", failedDueToNetworkIssue = true
        )
        runBlocking { fileDao.insert(row) }
        return runBlocking { fileDao.getAllOfflineFilesWithoutFlow(accountId) }.first { it.title == title }
    }

    /** Room refuses blocking queries on the main thread, where the tests run. */
    fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }

    fun file(id: Long): LocalDeepBoxFile? = io { fileDao.getFilesToId(id).firstOrNull() }

    fun accounts(): List<DeepboxAccount> = runBlocking { accountDao.getAllAccountsWithoutFlow() }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Waits for the app's API calls, stops Koin, drops the database the app kept in a static field and
     * stops the replacement servers, so the next test starts empty.
     */
    fun tearDown() {
        // the app's API calls (one dispatcher) end here: a reply that came in the next test would
        // reach this test's views there
        val http = ApiClientDeepBox::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }.get(null) as OkHttpClient
        // The shared client is read from its private static field by reflection. The Boolean
        // predicate keeps waitFor polling until the dispatcher has no running calls.
        waitFor { http.dispatcher.runningCallsCount() == 0 }
        val field = DeepBoxDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as DeepBoxDatabase?)?.close()
        // The static field is set to null after closing, so no closed instance is left for the
        // next test.
        field.set(null, null)
        // Koin is stopped so the next test's application can start a fresh graph.
        stopKoin()
        StubServers.stop()
    }
}
