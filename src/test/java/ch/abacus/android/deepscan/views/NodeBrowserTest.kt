/*
 * Drives the box browser dialog under Robolectric against the stub servers. browse() opens the
 * browser and hands back the activity and a DeepBoxNodePathDialog. The tests then read that
 * dialog's rows, breadcrumbs and navigationList. Row actions go through UiTestSupport.menu, and
 * their effects are checked both in the list shown and in StubServers.api.store, keyed by the node
 * ids below. Each step that needs a server round trip sits inside waitFor before anything is
 * asserted, and tearDown hands cleanup to CoreTestSupport after every test.
 */
package ch.abacus.android.deepscan.views

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.settings.DeepBoxInfoDialog
import ch.abacus.android.deepscan.views.UiTestSupport.browse
import ch.abacus.android.deepscan.views.UiTestSupport.clickText
import ch.abacus.android.deepscan.views.UiTestSupport.findText
import ch.abacus.android.deepscan.views.UiTestSupport.row
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** Browsing a box and its inbox, and the node menu of a browser row. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NodeBrowserTest {

    /**
     * Node ids in the stub store; the assertions tie contracts to the row Verträge, expenses to
     * Spesen and note to Notiz.txt.
     */
    private val contracts = "10000000-0000-4000-8000-000000000001"
    private val expenses = "10000000-0000-4000-8000-000000000003"
    private val note = "10000000-0000-4000-8000-000000000004"

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    /**
     * Reads the breadcrumb at a position: each child of the currentTitleText row holds a
     * navigationText label, and index 0 is the box root, shown as Belege in these tests.
     */
    private fun crumb(browser: DeepBoxNodePathDialog, index: Int) =
        browser.requireView().findViewById<LinearLayout>(R.id.currentTitleText).getChildAt(index).findViewById<TextView>(R.id.navigationText)

    @Test
    fun browsesFoldersAndFilesWithBreadcrumbs() {
        val (_, browser) = browse()
        val view = browser.requireView()
        // The root listing counts as loaded once Notiz.txt appears, so the folder rows are checked
        // only after that.
        waitFor { findText(view, "Notiz.txt") }
        assertTrue(findText(view, "Verträge") != null && findText(view, "Spesen") != null)

        clickText(view, "Verträge")
        waitFor { findText(view, "Mietvertrag.pdf") }
        assertEquals("Belege", crumb(browser, 0).text.toString())
        assertEquals("Verträge", crumb(browser, 1).text.toString())
        // the current folder's crumb stays in the folder
        crumb(browser, 1).performClick()
        waitFor { findText(view, "Mietvertrag.pdf") }
        assertEquals(2, browser.navigationList.size)
        // Clicking the root crumb pops back to a single navigation entry and shows the root
        // listing again.
        crumb(browser, 0).performClick()
        waitFor { findText(view, "Notiz.txt") }
        assertEquals(1, browser.navigationList.size)
    }

    @Test
    fun renameInsideAFolderKeepsItsBreadcrumbs() {
        val (_, browser) = browse()
        val view = browser.requireView()
        clickText(view, "Verträge")
        UiTestSupport.menu(view, "Mietvertrag.pdf", R.id.actionRename)
        // The rename dialog comes up asynchronously, so waitFor hands back the latest AlertDialog
        // once there is one.
        val rename = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        rename.findViewById<EditText>(R.id.editText)!!.setText("Mietvertrag 2024")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { findText(view, "Mietvertrag 2024") }
        // Reads one crumb per navigationList entry, so the rename must leave both the list and its
        // crumbs at the folder.
        assertEquals(listOf("Belege", "Verträge"), browser.navigationList.indices.map { crumb(browser, it).text.toString() })

        crumb(browser, 0).performClick()
        waitFor { findText(view, "Notiz.txt") }
        assertEquals(1, browser.navigationList.size)
    }

    @Test
    fun browsesTheInbox() {
        // inbox = true opens the box's inbox instead of its folder tree; seeing the receipt file
        // there is enough.
        val (_, inbox) = browse(inbox = true)
        waitFor { findText(inbox.requireView(), "Quittung Kaffee.png") }
    }

    @Test
    fun nodeMenuShowsInfoSharesRenamesMovesAndDeletes() {
        val (activity, browser) = browse()
        val view = browser.requireView()
        fun menu(name: String, action: Int) {
                UiTestSupport.menu(view, name, action)
        }

        menu("Notiz.txt", R.id.actionInfo)
        // The info dialog must show the node whose row was used; dismissNow removes it before the
        // next menu action.
        assertEquals("Notiz.txt", shown<DeepBoxInfoDialog>(activity).node.name)
        shown<DeepBoxInfoDialog>(activity).dismissNow()

        menu("Notiz.txt", R.id.actionShare)
        // The started intent carries the actual share intent in EXTRA_INTENT, as a chooser does,
        // and its text must be a link on the stub API's URL.
        val share = waitFor { nextStarted() }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(StubServers.apiUrl))

        menu("Spesen", R.id.actionRename)
        val rename = waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }
        rename.findViewById<EditText>(R.id.editText)!!.setText("Reisespesen")
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { findText(view, "Reisespesen") }
        // The rename must reach the server store, not only the row label.
        assertEquals("Reisespesen", StubServers.api.store.node(expenses).name)

        menu("Notiz.txt", R.id.actionMove)
        // Move opens a second DeepBoxNodePathDialog as target picker; takeIf stays null until both
        // exist, and last() takes the picker rather than the browser.
        val target = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<DeepBoxNodePathDialog>().takeIf { it.size == 2 }?.last() }
        clickText(waitFor { target.view }, "Reisespesen")
        // Two entries mean the picker has entered Reisespesen; actionButton then moves the note
        // into the picker's current folder.
        waitFor { target.navigationList.size == 2 }
        target.requireView().findViewById<View>(R.id.actionButton).performClick()
        waitFor { StubServers.api.store.node(note).parentId == expenses }
        waitFor { findText(view, "Notiz.txt") == null }

        menu("Verträge", R.id.actionDelete)
        // Delete marks the folder as trashed in the store instead of removing its entry, which
        // nodes[contracts]!! relies on.
        waitFor { StubServers.api.store.nodes[contracts]!!.trashed }
        waitFor { findText(view, "Verträge") == null }
    }

    @Test
    fun moveOffersOnlyFoldersThatTakeChildren() {
        // Loads the stub seed and appends a folder Revision, whose policy forbids children, to the
        // first box's files. The test then browses with this seed instead of the default one.
        val seed = JsonParser.parseString(javaClass.classLoader!!.getResource("stubs/server/deepbox-seed.json")!!.readText()).asJsonObject
        val files = seed.getAsJsonArray("deepBoxes")[0].asJsonObject.getAsJsonArray("boxes")[0].asJsonObject.getAsJsonArray("files")
        files.add(JsonObject().apply {
            addProperty("name", "Revision")
            addProperty("type", "folder")
            add("policy", JsonObject().apply { addProperty("canAddChildren", false) })
        })
        val (activity, browser) = browse(seed.toString())
        UiTestSupport.menu(browser.requireView(), "Notiz.txt", R.id.actionMove)
        val picker = waitFor { activity.supportFragmentManager.fragments.filterIsInstance<DeepBoxNodePathDialog>().takeIf { it.size == 2 }?.last() }
        val target = waitFor { picker.view }
        // Walks up from the name's text view through its parents and stops at the view directly
        // inside the RecyclerView, the row whose alpha is checked.
        fun rowOf(name: String) = generateSequence(waitFor { findText(target, name) } as View) { it.parent as? View }
            .first { it.parent is androidx.recyclerview.widget.RecyclerView }
        assertEquals(1f, rowOf("Spesen").alpha)
        val closed = rowOf("Revision")
        assertEquals(0.3f, closed.alpha)
        // Clicking the dimmed row must not open it: the picker stays at its root with one
        // navigation entry.
        closed.performClick()
        waitFor { true }
        assertEquals(1, picker.navigationList.size)
    }
}
