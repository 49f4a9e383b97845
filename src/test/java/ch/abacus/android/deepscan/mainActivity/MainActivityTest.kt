/*
 * Drives MainActivity under Robolectric against StubServers, which each test starts first.
 * Accounts and file rows are stored through CoreTestSupport before the activity is built, and
 * start() waits only for the account observer. The helpers read the dashboard's RecyclerView: row
 * scrolls and idles the main looper until a view holder exists, sheet opens the first row's menu
 * through row, and names reads every row through row. Tests then wait on database rows or the stub
 * store to see what an upload, a menu action or a swipe did.
 */
package ch.abacus.android.deepscan.mainActivity

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.file
import ch.abacus.android.deepscan.CoreTestSupport.fileDao
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.CoreTestSupport.queueFile
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.views.DeepBoxNewItemDialog
import ch.abacus.android.deepscan.views.DocumentContextBottomSheetDialog
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** The dashboard, the upload and the row actions of MainActivity, against the DeepBox replacement. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MainActivityTest {

    @Before
    fun setUp() {
        StubServers.start()
    }

    @After
    fun tearDown() {
        // Shared cleanup for every test class; this class keeps no fields of its own to reset.
        CoreTestSupport.tearDown()
    }

    /**
     * Tests read the adapter and layout manager from the view each time and do not keep them,
     * since both are replaced on each list emission (see row).
     */
    private fun list(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recyclerView)

    private fun start(): MainActivity {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when it returns.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the account observer ran
        waitFor { main.deepboxAccount }
        return main
    }

    /** The row at [position], scrolled into view (a row is as high as the list). */
    private fun row(list: RecyclerView, position: Int): View {
        // Retried until a holder exists, because a row only gets a view holder after a layout
        // pass. With a row as high as the list, a row away from the top has no holder until it is
        // scrolled to.
        return waitFor {
            // each list emission sets a new adapter and layout manager, which start at the top
            list.scrollToPosition(position)
            // Advancing the main looper's clock runs the layout work the scroll posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) // the layout pass of the next frame
            list.findViewHolderForAdapterPosition(position)?.itemView
        }
    }

    /** The row menu (document sheet) of the first row. */
    private fun sheet(main: MainActivity, list: RecyclerView): View {
        // The tests call sheet again for each action, each time opening the menu of row 0 after
        // scrolling back to it.
        row(list, 0).findViewById<View>(R.id.popupImageView).performClick()
        return waitFor {
            // The sheet is a fragment, so its view exists only once the fragment manager has run
            // the transaction; until then firstOrNull gives null and the wait goes on.
            main.supportFragmentManager.fragments.filterIsInstance<DocumentContextBottomSheetDialog>().firstOrNull()?.view
        }
    }

    /**
     * Reads every row in adapter order, scrolling to each through row; with two rows this gives
     * the names top to bottom.
     */
    private fun names(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.nameTextView).text.toString() }

    @Test
    fun dashboardListsActiveAccountsDocumentsAsListAndGrid() {
        // An inactive account with its own queued file. The dashboard must leave it out, so the
        // list later holds two rows, not three.
        val old = CoreTestSupport.storeAccount(active = false, nodeId = "d0000000-0000-4000-8000-0000000000d2")
        queueFile(old.id, "other account.png", mimeType = "image/png")
        // storeAccount with its defaults stores the active account that MainActivity picks up.
        val account = CoreTestSupport.storeAccount()
        // Dates of 1000 and 2000 ms: newest first puts newer.png (2000) at row 0 and older.png
        // (1000) at row 1.
        queueFile(account.id, "older.png", Date(1000), "image/png")
        val uploading = queueFile(account.id, "newer.png", Date(2000), "image/png")
        // Stored again with its upload state set, so row 0 shows 40% and, in the grid, keeps a
        // cancel button.
        runBlocking { fileDao.insert(uploading.apply { currentlyUploading = true; uploadProgress = 40 }) }
        val main = start()
        assertEquals(account.id, main.deepboxAccount!!.id)
        // Waits until an adapter holding both rows has been set.
        val list = waitFor { list(main).takeIf { it.adapter?.itemCount == 2 } }
        assertEquals(listOf("newer.png", "older.png"), names(list))
        // GridLayoutManager extends LinearLayoutManager, so both checks are needed to prove list
        // mode.
        assertTrue(list.layoutManager is LinearLayoutManager && list.layoutManager !is GridLayoutManager)
        assertEquals("40%", row(list, 0).findViewById<TextView>(R.id.percentage).text.toString())

        // grid cells; the one being uploaded keeps its cancel button
        main.findViewById<View>(R.id.switchMode).performClick()
        // The RecyclerView itself stays the same while its layout manager is replaced, so the list
        // reference is still valid; two columns mean grid mode.
        waitFor { (list.layoutManager as? GridLayoutManager)?.spanCount == 2 }
        // Holders from the list layout can remain until the new adapter binds. Waiting for the
        // grid holder type makes sure the cancel buttons read below belong to grid cells.
        waitFor { list.findViewHolderForAdapterPosition(0) is FileAdapter.DataViewHolderGrid }
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.cancelButton).visibility)
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.cancelButton).visibility)
    }

    @Test
    fun queuedDocumentIsUploadedWithProgressAndNodeId() {
        // With the network up when the activity starts, the queued row is uploaded without the
        // network callback that the next test fires.
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        // no file extension: the server takes the type from the part's content type
        val queued = queueFile(account.id, "Beleg", comment = "Bitte prüfen")
        // Parsed with Locale.US before the default locale is switched below. The server must still
        // receive 2024-03-05 in ASCII digits, whatever the device locale is.
        queued.documentDate = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2024-03-05")
        // updateFile writes the date into the stored row, which is where the upload reads it.
        runBlocking { fileDao.updateFile(queued) }
        // a device locale with its own digits
        Locale.setDefault(Locale("ar"))
        start()
        // One second of main-looper time lets the work posted at start-up run before the test
        // waits on the database.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val uploaded = waitFor { file(queued.id)?.takeIf { it.uploaded } }
        // Set back once the upload is done, so the assertions that follow and later tests use US
        // formatting.
        Locale.setDefault(Locale.US)
        assertEquals(100, uploaded.uploadProgress)
        assertEquals(false, uploaded.currentlyUploading)
        // The node is looked up by the id the upload wrote back; its parent, type, bytes, single
        // comment and docDate attribute show what the request carried.
        val node = StubServers.api.store.node(uploaded.nodeId)
        assertEquals("e0000000-0000-4000-8000-000000000001", node.parentId)
        assertEquals("application/pdf", node.mimeType)
        assertArrayEquals(File(queued.fileUrl).readBytes(), node.content)
        assertEquals("Bitte prüfen", node.comments.single().text)
        assertEquals("2024-03-05", node.attributes!!.get("docDate").asString)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheUploadRetried() {
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        val queued = queueFile(account.id)
        // The access tokens stored with the account now fail at the API, so the upload only
        // succeeds after a refresh and a retry.
        StubServers.expireAccessTokens()
        val main = start()
        // the network comes back: the callback MainActivity registered starts the upload
        val cm = main.getSystemService(ConnectivityManager::class.java)
        // Exactly one callback is expected. Calling onAvailable directly plays the part of the
        // system reporting a network.
        shadowOf(cm).networkCallbacks.single().onAvailable(cm.activeNetwork!!)
        val uploaded = waitFor { file(queued.id)?.takeIf { it.uploaded } }
        // A non-empty node id shows that the retried upload reached the server.
        assertNotEquals("", uploaded.nodeId)
        // The refreshed token is written back to the stored account; comparing it with the token
        // stored at the start shows that it changed.
        waitFor { CoreTestSupport.accounts().single().accessToken?.takeIf { it != account.accessToken } }
    }

    @Test
    fun duplicateOfAnImportedDocumentUploadsItsBytes() {
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        val original = queueFile(account.id, "Rechnung.pdf").apply {
            uploaded = true
            nodeId = "10000000-0000-4000-8000-000000000002"
        }
        // Stored again with the uploaded state and node id set above.
        runBlocking { fileDao.insert(original) }
        val main = start()
        val list = waitFor { list(main).takeIf { it.adapter?.itemCount == 1 } }
        sheet(main, list).findViewById<View>(R.id.duplicateView).performClick()
        // The wait goes on until the dialog's view exists, since its binding is used next.
        val duplicate = waitFor { main.supportFragmentManager.fragments.filterIsInstance<DeepBoxNewItemDialog>().firstOrNull()?.takeIf { it.view != null } }
        // Saved only once the box field shows its value.
        waitFor { duplicate.binding.boxEntry.text.toString() == "Belege" }
        duplicate.binding.fab.performClick()

        // The duplicate is told apart from the original by its different id, and it counts only
        // once it is uploaded.
        val uploaded = waitFor { runBlocking { fileDao.getAllFiles(account.id).first() }.firstOrNull { it.id != original.id && it.uploaded } }
        assertArrayEquals(File(original.fileUrl).readBytes(), StubServers.api.store.node(uploaded.nodeId).content)
    }

    @Test
    fun rowActionsDuplicateCopyLinkDeleteCancelAndSwipe() {
        CoreTestSupport.networkOn()
        val account = CoreTestSupport.storeAccount()
        // Dates of 3000, 2000 and 1000 ms: newest first puts done at row 0, uploading at row 1 and
        // swiped at row 2, and the row(list, n) calls below rely on this order.
        val done = queueFile(account.id, "done.pdf", Date(3000)).apply {
            uploaded = true
            nodeId = "10000000-0000-4000-8000-000000000002"
        }
        val uploading = queueFile(account.id, "uploading.pdf", Date(2000)).apply { currentlyUploading = true }
        val swiped = queueFile(account.id, "swiped.pdf", Date(1000)).apply { failedDueToNetworkIssue = false }
        runBlocking { listOf(done, uploading, swiped).forEach { fileDao.insert(it) } }
        val main = start()
        val list = waitFor { list(main).takeIf { it.adapter?.itemCount == 3 } }

        // copy link: POST nodes/{id}/link, then the link is shared
        sheet(main, list).findViewById<View>(R.id.copyView).performClick()
        // copyView starts a chooser, which carries the share intent as its EXTRA_INTENT.
        val chooser = waitFor { nextStarted() }
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared link points at the stub API's URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(StubServers.apiUrl))
        // a second copy link shares its own new link
        sheet(main, list).findViewById<View>(R.id.copyView).performClick()
        val again = waitFor { nextStarted() }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertNotEquals(share.getStringExtra(Intent.EXTRA_TEXT), again.getStringExtra(Intent.EXTRA_TEXT))

        // duplicate: the new-item dialog opens on a copy of the row
        sheet(main, list).findViewById<View>(R.id.duplicateView).performClick()
        val duplicate = waitFor { main.supportFragmentManager.fragments.filterIsInstance<DeepBoxNewItemDialog>().firstOrNull() }
        // The dialog learns that it edits a copy only from its arguments: copyOfFile is set, and
        // fileId names row 0's file.
        assertTrue(duplicate.requireArguments().getBoolean("copyOfFile"))
        assertEquals(done.id, duplicate.requireArguments().getLong("fileId"))
        // dismissNow removes the fragment at once, so the later sheet and row lookups do not see
        // it.
        duplicate.dismissNow()

        // cancel of the row being uploaded
        val uploadingRow = row(list, 1)
        // Row 1 is uploading.pdf, by the date order.
        assertEquals(View.VISIBLE, uploadingRow.findViewById<View>(R.id.cancelButton).visibility)
        uploadingRow.findViewById<View>(R.id.cancelButton).performClick()
        // Cancel clears currentlyUploading, and the row stays stored with an error message.
        val canceled = waitFor { file(uploading.id)?.takeIf { it.currentlyUploading == false } }
        assertEquals(main.getString(R.string.app_canceled_by_user), canceled.errorMessage)
        // A cancel by the user is not marked as a network failure.
        assertEquals(false, canceled.failedDueToNetworkIssue)

        // swipe deletes the row and its file
        val touchHelper = list.getItemDecorationAt(0) as ItemTouchHelper
        // ItemTouchHelper keeps its callback in the private field mCallback, and reflection
        // reaches it so a swipe can be fired without a drag gesture. The helper is read as
        // decoration 0 because attachToRecyclerView adds it as an item decoration.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(touchHelper) as ItemTouchHelper.Callback
        // Row 2 is swiped.pdf; LEFT is the direction handed to the swipe handler.
        callback.onSwiped(list.getChildViewHolder(row(list, 2)), ItemTouchHelper.LEFT)
        waitFor { file(swiped.id) == null }
        // A swipe removes the local file as well as the row.
        assertFalse(File(swiped.fileUrl).exists())

        // delete from the sheet, after the confirmation, removes the row only
        sheet(main, list).findViewById<View>(R.id.deleteView).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The sheet acts on row 0, done.pdf. Its row goes away but its local file stays, unlike
        // after the swipe.
        waitFor { file(done.id) == null }
        assertTrue(File(done.fileUrl).exists())
        assertNull(file(swiped.id))
    }
}
