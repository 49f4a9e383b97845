/*
 * Covers the routes of SplashscreenActivity. Without an account it shows login and register. With
 * an active account it moves on to MainActivity after about two seconds. A shared file is copied
 * and handed to MainActivity, which opens the new-item dialog on it, while an unreadable share
 * still reaches the dashboard. Each test builds the activity from an intent, reads the next
 * started activity through nextStarted, and advances the main looper wherever the activity works
 * on a delay.
 */
package ch.abacus.android.deepscan.splashscreen

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.CoreTestSupport.waitFor
import ch.abacus.android.deepscan.DeepScanApplication
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.mainActivity.MainActivity
import ch.abacus.android.deepscan.views.DeepBoxNewItemDialog
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Start, register and share into the app: the launcher activity's routes. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SplashscreenActivityTest {

    @Before
    fun setUp() {
        StubServers.start()
    }

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    @Test
    fun withoutAccountShowsLoginAndRegister() {
        // Checks that the test runs with the app's own Application class.
        assertTrue(app is DeepScanApplication)
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val login = splash.findViewById<View>(ch.abacus.android.deepscan.R.id.loginButton)
        val register = splash.findViewById<View>(ch.abacus.android.deepscan.R.id.registerButton)
        // Login is waited for rather than asserted, since the buttons become visible only after
        // start-up work.
        waitFor { login.isShown }
        assertTrue(register.isShown)

        register.performClick()
        val onboarding = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, onboarding.action)
        // Register hands the onboarding page to another app with ACTION_VIEW, rather than opening
        // an activity of this app.
        assertEquals("https://onboarding.example/landing", onboarding.dataString)

        login.performClick()
        // Login stays inside the app and opens the account details screen.
        assertEquals(AccountDetailsActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun withActiveAccountOpensDashboardAfterTwoSeconds() {
        CoreTestSupport.storeAccount()
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()
        val buttons = splash.findViewById<View>(ch.abacus.android.deepscan.R.id.buttonContainer)
        // With an account the buttons are hidden.
        waitFor { buttons.visibility == View.GONE }
        // 1900 ms is just under the two-second delay, so nothing has started yet. Another 200 ms
        // brings the total to 2100 ms, past the delay, and MainActivity follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(nextStarted())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun sharedFileReachesTheNewItemDialog() {
        val account = CoreTestSupport.storeAccount()
        // A real file in the cache directory, so the activity can read it through its file URI.
        val shared = File(app.cacheDir, "Notiz.txt").apply { writeText("shared text") }
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // The file is passed only in clipData, under an empty label, and not as EXTRA_STREAM.
            clipData = ClipData.newRawUri("", Uri.fromFile(shared))
        }
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java, send).setup().get()
        // Advances the looper 100 ms per try until the splash starts its next activity.
        val toMain = waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            nextStarted()
        }
        // The extra holds the path of the app's own copy, whose text matches the shared file's.
        val path = toMain.getStringExtra(MainActivity.URL_INTENT_EXTRA)!!
        assertEquals("shared text", File(path).readText())
        assertTrue(splash.isFinishing)

        // The same intent opens MainActivity, which turns the extra into a new-item dialog that
        // gets the path as sessionId and the active account's id.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        val dialog = waitFor {
            main.supportFragmentManager.fragments.filterIsInstance<DeepBoxNewItemDialog>().firstOrNull()
        }
        assertEquals(path, dialog.requireArguments().getString("sessionId"))
        assertEquals(account.id, dialog.requireArguments().getLong("deepBoxAccountId"))
    }

    @Test
    fun unreadableShareStillOpensTheDashboard() {
        CoreTestSupport.storeAccount()
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            // A file URI that points at no file. Reading it fails, but the route to the dashboard
            // must not.
            clipData = ClipData.newRawUri("", Uri.fromFile(File(app.cacheDir, "missing.txt")))
        }
        val splash = Robolectric.buildActivity(SplashscreenActivity::class.java, send).setup().get()
        val toMain = waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            nextStarted()
        }
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // No path extra is set for a share that could not be copied.
        assertNull(toMain.getStringExtra(MainActivity.URL_INTENT_EXTRA))
        assertTrue(splash.isFinishing)
    }
}
