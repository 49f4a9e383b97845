/*
 * Runs the whole account-creation flow under Robolectric against StubServers.
 * AccountDetailsActivity in create mode opens the browser with an authorization URL,
 * StubServers.authorize turns that URL into the app's redirect, and AuthFlowActivity handles the
 * redirect and hands its result Intent to a second AccountDetailsActivity. That second screen
 * loads the user and box data and saves one account, whose fields are checked. setUp starts the
 * servers and turns the network on before any activity is built, and tearDown resets the shared
 * CoreTestSupport state.
 */
package ch.abacus.android.deepscan.account

import android.content.Intent
import android.net.Uri
import android.os.Looper
import ch.abacus.android.auth.authenticator.activity.AuthFlowActivity
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.BOX
import ch.abacus.android.deepscan.CoreTestSupport.DEEPBOX
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Adding an account, from the login button's screen through the browser's redirect to the saved row. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SignInTest {

    @Before
    fun setUp() {
        StubServers.start()
        CoreTestSupport.networkOn()
    }

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    @Test
    fun signInSavesAccountWithItsBox() {
        val create = Robolectric.buildActivity(AccountDetailsActivity::class.java, AccountDetailsActivity.getCreateIntent(app)).setup()
        // discovery, then the browser is opened with the authorization URL and the screen closes
        val browser = waitFor { nextStarted() }.let { it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: it }
        assertEquals(Intent.ACTION_VIEW, browser.action)
        // The prefix check ties the authorization request to the issuer that StubServers serves,
        // which authorize below answers.
        assertTrue(browser.dataString!!.startsWith(StubServers.issuerUrl))
        waitFor { create.get().isFinishing }

        // the browser's sign-in ends in the app's redirect, which AuthFlowActivity handles
        val redirect = StubServers.authorize(browser.dataString!!)
        // The redirect URI arrives as ACTION_VIEW data, in the same form a browser would deliver
        // it.
        Robolectric.buildActivity(AuthFlowActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).setup()
        val result = waitFor { nextStarted() }
        // The flow's result must target AccountDetailsActivity, because the next step builds that
        // screen from this Intent.
        assertEquals(AccountDetailsActivity::class.java.name, result.component!!.className)

        // tokens -> userinfo -> users/me -> DeepBoxes and boxes -> the only box is chosen -> saved
        val details = Robolectric.buildActivity(AccountDetailsActivity::class.java, result).setup().get()
        // The account is saved asynchronously after setup, so waitFor polls until the first stored
        // row exists.
        val account = waitFor { CoreTestSupport.accounts().firstOrNull() }
        assertEquals(DEEPBOX, account.deepboxNodeId)
        assertEquals(BOX, account.boxNodeId)
        assertEquals("Anna Muster", account.username)
        assertEquals(StubServers.apiUrl, account.apiUrl)
        assertNotNull(account.accessToken)
        assertNotNull(account.refreshToken)
        // Advancing the main looper by 700 ms runs work posted with a delay, after which the
        // details screen must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertTrue(details.isFinishing)
    }
}
