/*
 * Walks SettingsActivity through its dashboard style, privacy, theme and reset settings in one
 * test, checking what each one writes to the stored account or to shared preferences. The theme
 * change recreates the activity, so the test takes the new instance from the controller before
 * going on. A second test checks that the about entry of the account screen opens the licences
 * activity. tearDown sets the night mode back to follow the system, since setDefaultNightMode
 * applies to the whole process and would carry over into later tests.
 */
package ch.abacus.android.deepscan.settings

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.nextStarted
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.settings.privacy.PrivacySettingsDialogFragment
import ch.abacus.android.deepscan.splashscreen.SplashscreenActivity
import ch.abacus.android.deepscan.views.DashboardStyleBottomSheetDialog
import ch.abacus.android.deepscan.views.ThemeBottomSheetDialog
import ch.abacus.android.deepscan.views.UiTestSupport
import ch.abacus.android.deepscan.views.UiTestSupport.clickText
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import com.mikepenz.aboutlibraries.ui.LibsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** Each setting changed and all data reset, and the licences screen of the account screen. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SettingsActivityTest {

    @After
    fun tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        CoreTestSupport.tearDown()
    }

    @Test
    fun settingsAreChangedAndResetReturnsToTheSplash() {
        // Only this test starts StubServers; the about test gets its screen from UiTestSupport.
        StubServers.start()
        CoreTestSupport.storeAccount()
        // a theme change recreates every AppCompat activity alive, also those earlier tests left behind
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        // A var, because the theme change below replaces the activity and the later steps must use
        // the new one.
        var settings = controller.get()
        val style = settings.findViewById<TextView>(R.id.defaultDashboardStyleText)
        // The list style is shown before any change is made.
        waitFor { style.text.toString() == settings.getString(R.string.settings_dashboard_style_list) }

        settings.findViewById<View>(R.id.defaultDashboardStyleContainer).performClick()
        clickText(shown<DashboardStyleBottomSheetDialog>(settings).requireView(), settings.getString(R.string.settings_dashboard_style_grid))
        // The grid choice is stored on the account as dashboardModeList set to false.
        waitFor { CoreTestSupport.accounts().single().dashboardModeList == false }
        waitFor { style.text.toString() == settings.getString(R.string.settings_dashboard_style_grid) }

        settings.findViewById<View>(R.id.privacyContainer).performClick()
        val privacy = shown<PrivacySettingsDialogFragment>(settings).requireView()
        // Picks the option that stores NONE and confirms it; the value lands in privacy_prefs
        // under privacy_option.
        privacy.findViewById<View>(R.id.noDataText).performClick()
        privacy.findViewById<View>(R.id.confirmButton).performClick()
        assertEquals("NONE", app.getSharedPreferences("privacy_prefs", Context.MODE_PRIVATE).getString("privacy_option", null))

        settings.findViewById<View>(R.id.themeContainer).performClick()
        clickText(shown<ThemeBottomSheetDialog>(settings).requireView(), settings.getString(R.string.settings_theme_dark))
        // Choosing dark sets the process-wide night mode to MODE_NIGHT_YES and stores DARK under
        // themeMode in deepPrefs.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("DARK", app.getSharedPreferences("deepPrefs", Context.MODE_PRIVATE).getString("themeMode", null))
        // the activity comes back in the dark theme, its label naming it
        settings = waitFor { controller.get().takeIf { it !== settings } }
        assertEquals(settings.getString(R.string.settings_theme_dark), settings.findViewById<TextView>(R.id.txtThemeText).text.toString())

        // Reset asks first, and the positive button of the latest dialog confirms it.
        settings.findViewById<View>(R.id.resetContainer).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the reset the splash is started, every account is gone and settings finishes.
        val splash = waitFor { nextStarted() }
        assertEquals(SplashscreenActivity::class.java.name, splash.component!!.className)
        assertTrue(CoreTestSupport.accounts().isEmpty())
        waitFor { settings.isFinishing }
    }

    @Test
    fun aboutOpensTheLicences() {
        val account = UiTestSupport.accountScreen()
        account.findViewById<View>(R.id.aboutContainer).performClick()
        val licences = nextStarted()!!
        assertEquals(LibsActivity::class.java.name, licences.component!!.className)
        // The activity is built from the very intent that was started, showing that it starts with
        // it and does not finish at once.
        val screen = Robolectric.buildActivity(LibsActivity::class.java, licences).setup().get()
        assertTrue(!screen.isFinishing)
    }
}
