/*
 * Shared steps for the Robolectric UI tests. waitFor pumps the main looper until a condition
 * holds, and findText, row and clickText find views by their exact text. newItemDialog,
 * accountScreen and browse build real activities on top of the stub servers. accountScreen
 * underlies browse, and menu expects a browser view that browse returned. row, clickText and menu
 * wait through waitFor, so a view that never shows ends in its timeout AssertionError.
 */
package ch.abacus.android.deepscan.views

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.account.activities.AccountDetailsActivity
import ch.abacus.android.deepscan.mainActivity.MainActivity
import android.os.Looper
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServers

/** Steps the UI tests share: finding shown dialogs and rows by their text. */
object UiTestSupport {

    /**
     * Runs the main looper, its clock moving a frame at a time so layouts and animations run, until
     * [value] gives non-null (and not false), letting background threads work meanwhile.
     */
    fun <T> waitFor(timeoutMs: Long = 60000, value: () -> T?): T {
        // Wall-clock deadline, 60000 ms by default: the looper's clock is simulated, so only real
        // time bounds the loop.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            // A false result counts as not yet, so Boolean conditions work too; any other non-null
            // value is returned at once.
            value()?.let { if (it != false) return it }
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** The last shown fragment of type T whose view exists, waiting for it. */
    inline fun <reified T : Fragment> shown(activity: FragmentActivity): T =
        waitFor { activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()?.takeIf { it.view != null } }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals [text];
     * there is no partial match, and the result is null when nothing matches.
     */
    fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Waits for the text under [root] and clicks the nearest view around it that has a click listener. */
    fun clickText(root: View, text: String) {
        // Throws NoSuchElementException if no view from the label up to the root has a click
        // listener.
        row(root, text).performClick()
    }

    /** The row (nearest ancestor with a click listener) that shows [text]. */
    fun row(root: View, text: String): View =
        generateSequence(waitFor { findText(root, text) } as View) { it.parent as? View }.first { it.hasOnClickListeners() }

    /** A one-page PDF that names [title]. */
    fun pdf(file: File, title: String): File = file.apply {
        // Holds a single /Type /Page object with a 200 by 100 MediaBox, which ShadowPdfProcessor
        // reads as one page of 200 by 100 points; the title is only a PDF comment line.
        writeText("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [3 0 R] /Count 1>> endobj\n" +
            "3 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 200 100]>> endobj\n% $title\ntrailer <</Root 1 0 R>>\n%%EOF\n")
    }

    /** MainActivity opened on a file the way a share or an import leaves it, with its new-item dialog. */
    fun newItemDialog(name: String = "Beleg.pdf"): Pair<MainActivity, DeepBoxNewItemDialog> {
        // The file is written into the app's files directory under [name], and the intent passes
        // its path.
        val file = pdf(File(app.filesDir, name), name)
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.URL_INTENT_EXTRA, file.path)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // shown infers DeepBoxNewItemDialog from the return type and waits until its view exists.
        return main to shown(main)
    }

    /** Starts the servers with [seed] and opens the account screen of a connected account. */
    fun accountScreen(seed: String? = null): AccountDetailsActivity {
        // the node menu measures the activity's display, which Robolectric gives only to real activity contexts
        System.setProperty("robolectric.createActivityContexts", "true")
        StubServers.start(seed)
        CoreTestSupport.networkOn()
        // The stored account is the one the screen opens for editing.
        val account = CoreTestSupport.storeAccount()
        val activity = Robolectric.buildActivity(AccountDetailsActivity::class.java, AccountDetailsActivity.getEditIntent(app, account.id)).setup().get()
        // The account must reach the connected state against the stub servers before the box
        // containers are clicked.
        waitFor { activity.findViewById<TextView>(R.id.txtStatusValue).text.toString() == activity.getString(R.string.account_state_connected) }
        return activity
    }

    /** The account's box (or its inbox) opened in the browser from the account screen. */
    fun browse(seed: String? = null, inbox: Boolean = false): Pair<AccountDetailsActivity, DeepBoxNodePathDialog> {
        val activity = accountScreen(seed)
        // The box and the inbox open from different containers on the account screen.
        activity.findViewById<View>(if (inbox) R.id.inboxContentContainer else R.id.boxContentContainer).performClick()
        return activity to shown(activity)
    }

    /** Opens the node menu of the browser row showing [name] and taps [action] in it. */
    fun menu(browser: View, name: String, action: Int) {
        row(browser, name).findViewById<View>(R.id.popupImageView).performClick()
        // The cast selects the Application overload of shadowOf, whose shadow keeps the latest
        // PopupWindow, the node menu just opened.
        shadowOf(app as android.app.Application).latestPopupWindow.contentView.findViewById<View>(action).performClick()
    }
}
