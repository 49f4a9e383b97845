/*
 * Tests AccountDetailsActivity for one stored account against StubServers, using the status text
 * to tell when the connection check has finished. Each test starts the servers (one with an edited
 * seed), sets the shadow network and opens the edit screen through open(). It then checks the
 * stored account through CoreTestSupport, and the shared tearDown resets the database, Koin and
 * the servers between tests.
 */
package ch.abacus.android.deepscan.account

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.account.dialogs.DeepBoxSelectionDialog
import ch.abacus.android.deepscan.views.UiTestSupport
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** The account screen of a stored account - load, change box and save, reconnect, disconnect. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountDetailsActivityTest {

    /**
     * The node id of the extra box added to the seed in changesBoxAndSaves; the saved account must
     * end up pointing to it.
     */
    private val archive = "b0000000-0000-4000-8000-0000000000a2"

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    private fun open(): AccountDetailsActivity {
        val account = CoreTestSupport.storeAccount()
        return Robolectric.buildActivity(AccountDetailsActivity::class.java, AccountDetailsActivity.getEditIntent(app, account.id)).setup().get()
    }

    private fun status(activity: AccountDetailsActivity) = activity.findViewById<TextView>(R.id.txtStatusValue).text.toString()

    @Test
    fun changesBoxAndSaves() {
        // a second box in the seeded DeepBox to change to
        val seed = JsonParser.parseString(javaClass.classLoader!!.getResource("stubs/server/deepbox-seed.json")!!.readText()).asJsonObject
        // The first box is copied and given new ids, a new name and an empty file list, so the
        // server lists two boxes under the same node.
        val boxes = seed.getAsJsonArray("deepBoxes")[0].asJsonObject.getAsJsonArray("boxes")
        boxes.add((boxes[0].deepCopy() as JsonObject).apply {
            addProperty("boxNodeId", archive)
            addProperty("name", "Archiv")
            addProperty("filesNodeId", "f0000000-0000-4000-8000-0000000000a2")
            addProperty("queueNodeId", "e0000000-0000-4000-8000-0000000000a2")
            add("files", com.google.gson.JsonArray())
        })
        // The servers start with the edited seed instead of the default one.
        StubServers.start(seed.toString())
        CoreTestSupport.networkOn()
        val activity = open()
        // The connected status shows the server check has completed before the user name and box
        // are read.
        waitFor { status(activity) == activity.getString(R.string.account_state_connected) }
        assertEquals("Anna Muster", activity.findViewById<TextView>(R.id.txtUser).text.toString())

        activity.findViewById<View>(R.id.boxContainer).performClick()
        val dialog = waitFor { activity.supportFragmentManager.findFragmentByTag(DeepBoxSelectionDialog.TAG) as DeepBoxSelectionDialog? }
        // Waits until the dialog's list has bound rows, since clickText needs a child view to
        // click.
        val list = waitFor { dialog.view?.findViewById<RecyclerView>(R.id.itemList)?.takeIf { it.childCount > 0 } }
        UiTestSupport.clickText(list, "Archiv")
        waitFor { activity.findViewById<TextView>(R.id.txtBox).text.toString() == "Archiv" }

        shadowOf(activity).clickMenuItem(R.id.action_save)
        // Saving writes the new box to the single stored row and finishes the screen.
        waitFor { CoreTestSupport.accounts().single().boxNodeId == archive }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reconnectsWhenNetworkReturns() {
        StubServers.start()
        // With no transport the screen shows the no-network status instead of the connected one.
        CoreTestSupport.networkOn(false)
        val activity = open()
        waitFor { status(activity) == activity.getString(R.string.app_no_network_connection) }

        CoreTestSupport.networkOn()
        // Tapping the status retries the connection, now with a transport present.
        activity.findViewById<View>(R.id.statusContainer).performClick()
        waitFor { status(activity) == activity.getString(R.string.account_state_connected) }
    }

    @Test
    fun disconnectKeepsRowWithoutTokens() {
        StubServers.start()
        CoreTestSupport.networkOn()
        val activity = open()
        waitFor { status(activity) == activity.getString(R.string.account_state_connected) }

        // The positive button of the confirmation dialog keeps the row but marks it inactive and
        // clears both tokens, as the assertions below check.
        activity.findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val account = waitFor { CoreTestSupport.accounts().single().takeIf { it.isActive == false } }
        assertNull(account.accessToken)
        assertNull(account.refreshToken)
        assertTrue(activity.isFinishing)
    }
}
