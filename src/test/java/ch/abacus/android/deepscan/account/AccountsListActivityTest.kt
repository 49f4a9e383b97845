/*
 * Drives AccountsListActivity in its normal and pick modes, with accounts stored through
 * CoreTestSupport and rows read from its RecyclerView once waitFor sees them bound. The pick-mode
 * add test chains the screens by hand. The list starts AccountDetailsActivity, which opens the
 * sign-in, and the test gets the redirect from StubServers.authorize and hands it to
 * AuthFlowActivity. The details screen started after that stores the new account, whose id the
 * list returns. Servers start before each test and tearDown resets everything after it.
 */
package ch.abacus.android.deepscan.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.DEEPBOX
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.account.activities.AccountsListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** The accounts list - rows, add, delete, and the pick mode's result. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AccountsListActivityTest {

    @Before
    fun setUp() {
        StubServers.start()
    }

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    // a DeepBox the seed doesn't list, so that signing in adds the seed's DeepBox as another account
    private val otherDeepBox = "d0000000-0000-4000-8000-0000000000d2"

    private fun rows(activity: Activity) = activity.findViewById<RecyclerView>(R.id.deepboxAccountsList)

    @Test
    fun listsAddsAndDeletesAccounts() {
        CoreTestSupport.storeAccount()
        CoreTestSupport.storeAccount(nodeId = otherDeepBox)
        val activity = Robolectric.buildActivity(AccountsListActivity::class.java).setup().get()
        // Both conditions matter: the adapter count shows the query has returned, and a laid-out
        // child shows the rows can be read and clicked.
        val list = waitFor { rows(activity).takeIf { it.adapter?.itemCount == 2 && it.childCount > 0 } }
        assertEquals("Belege", list.getChildAt(0).findViewById<TextView>(R.id.txtSummary).text.toString())

        activity.findViewById<View>(R.id.addFab).performClick()
        assertEquals(AccountDetailsActivity::class.java.name, nextStarted()!!.component!!.className)

        // Deleting the first row removes that account from the database, and the list then shrinks
        // to one row.
        list.getChildAt(0).findViewById<View>(R.id.btnDelete).performClick()
        waitFor { CoreTestSupport.accounts().size == 1 }
        waitFor { rows(activity).adapter?.itemCount == 1 }
    }

    @Test
    fun pickModeReturnsTheTappedAccount() {
        val account = CoreTestSupport.storeAccount()
        val controller = Robolectric.buildActivity(
            AccountsListActivity::class.java,
            AccountsListActivity.makeIntentPickDeepBoxAccount(CoreTestSupport.app)
        ).setup()
        val list = waitFor { rows(controller.get()).takeIf { it.childCount == 1 } }
        list.getChildAt(0).findViewById<View>(R.id.slider).performClick()
        // In pick mode a tap finishes with RESULT_OK and the account id in the deepboxAccountId
        // extra rather than opening the account.
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).resultCode)
        assertEquals(account.id, shadowOf(controller.get()).resultIntent.getLongExtra("deepboxAccountId", 0))
    }

    @Test
    fun pickModeReturnsTheAccountAddedThroughItsButton() {
        CoreTestSupport.networkOn()
        CoreTestSupport.storeAccount(nodeId = otherDeepBox)
        val controller = Robolectric.buildActivity(
            AccountsListActivity::class.java,
            AccountsListActivity.makeIntentPickDeepBoxAccount(CoreTestSupport.app)
        ).setup()
        waitFor { rows(controller.get()).takeIf { it.childCount == 1 } }
        controller.get().findViewById<View>(R.id.addFab).performClick()
        val create = nextStarted()!!

        // the new account's screen signs in (SignInTest's steps) and closes; the list gets its result
        val details = Robolectric.buildActivity(AccountDetailsActivity::class.java, create).setup()
        // The sign-in may be wrapped in a chooser whose EXTRA_INTENT holds the browser intent;
        // otherwise the started intent is used as it is.
        val browser = waitFor { nextStarted() }.let { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        waitFor { details.get().isFinishing }
        // The list gets the details screen's CANCELED result here; its own OK result is checked
        // only after the sign-in has added the account.
        shadowOf(controller.get()).receiveResult(create, Activity.RESULT_CANCELED, null)
        val redirect = StubServers.authorize(browser.dataString!!)
        Robolectric.buildActivity(AuthFlowActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup()
        // The intent started after the code exchange opens another details screen, which stores
        // the newly signed-in account.
        Robolectric.buildActivity(AccountDetailsActivity::class.java, waitFor { nextStarted() }).setup()

        val added = waitFor { CoreTestSupport.accounts().firstOrNull { it.deepboxNodeId == DEEPBOX } }
        // Polled, because the list sets RESULT_OK only after the new account has been stored.
        waitFor { shadowOf(controller.get()).resultCode == Activity.RESULT_OK }
        assertEquals(added.id, shadowOf(controller.get()).resultIntent.getLongExtra("deepboxAccountId", 0))
    }

    @Test
    fun rowTapOpensThatAccount() {
        CoreTestSupport.storeAccount()
        val inactive = CoreTestSupport.storeAccount(active = false, nodeId = otherDeepBox).apply {
            deepboxName = "Beispiel GmbH"
            boxName = "Archiv"
        }
        // The changed names are written back so that the list and the details screen read them
        // from the database.
        runBlocking { CoreTestSupport.accountDao.updateAccount(inactive) }
        val activity = Robolectric.buildActivity(AccountsListActivity::class.java).setup().get()
        // inactive accounts are listed first
        val list = waitFor { rows(activity).takeIf { it.childCount == 2 } }
        // The inactive account is the first row, so this tap opens it, and the details screen
        // shows its edited names.
        list.getChildAt(0).findViewById<View>(R.id.slider).performClick()

        val details = Robolectric.buildActivity(AccountDetailsActivity::class.java, nextStarted()).setup().get()
        assertEquals("Beispiel GmbH", details.findViewById<TextView>(R.id.txtDeepbox).text.toString())
        assertEquals("Archiv", details.findViewById<TextView>(R.id.txtBox).text.toString())
    }
}
