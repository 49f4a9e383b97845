/*
 * Checks the info sheet of a file and its comment editor. The first test opens a file through
 * UiTestSupport's browser and checks the comments, creation line, tags and shared users that the
 * sheet loads. It then adds, edits and deletes comments through DeepBoxCommentDialog and compares
 * the result with the stub store. The second test shows that a comment editor recreated by the
 * system closes itself.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.views.UiTestSupport
import ch.abacus.android.deepscan.views.UiTestSupport.clickText
import ch.abacus.android.deepscan.views.UiTestSupport.findText
import ch.abacus.android.deepscan.views.UiTestSupport.row
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import stubs.server.StubServers

/** The info sheet of a file, its comments added, edited and deleted on the server. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class DeepBoxInfoDialogTest {

    /**
     * Node id of the file whose comments the test edits; the final assertion reads it back from
     * the stub store.
     */
    private val lease = "10000000-0000-4000-8000-000000000002"

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    @Test
    fun commentsAreAddedEditedAndDeleted() {
        val (activity, browser) = UiTestSupport.browse()
        // a percent sign in a user's name is shown as it is
        StubServers.api.store.user.addProperty("displayName", "Anna 100% Muster")
        clickText(browser.requireView(), "Verträge")
        UiTestSupport.menu(browser.requireView(), "Mietvertrag.pdf", R.id.actionInfo)
        val info = shown<DeepBoxInfoDialog>(activity)
        val comments = info.binding.commentsHolder
        waitFor { findText(comments, "Bis Ende Monat unterschreiben") }
        // The creation line ends with a comma, a space and the user's display name.
        waitFor { info.binding.createdTextView.text.endsWith(", Anna 100% Muster") }
        assertEquals("Vertrag", findText(info.binding.tagsChipGroup, "Vertrag")!!.text.toString())
        // One shared user is expected, and its initials are read from its header.
        waitFor { info.binding.sharedUsersContainer.childCount == 1 }
        // Beat Beispiel's initials
        assertEquals("BB", info.binding.sharedUsersContainer.getChildAt(0).findViewById<TextView>(R.id.headerInitials).text.toString())

        // Fills in and saves whichever comment editor is showing; adding and editing open the same
        // dialog.
        fun write(text: String) {
            val editor = shown<DeepBoxCommentDialog>(activity).requireView()
            editor.findViewById<EditText>(R.id.commentText).setText(text)
            editor.findViewById<View>(R.id.saveComment).performClick()
        }

        info.binding.commentsAdd.performClick()
        write("Unterschrieben")
        waitFor { findText(comments, "Unterschrieben") }

        // Clicking a comment's row opens it in the editor.
        row(comments, "Unterschrieben").performClick()
        write("Unterschrieben am 3. Juni")
        waitFor { findText(comments, "Unterschrieben am 3. Juni") }

        row(comments, "Bis Ende Monat unterschreiben").findViewById<View>(R.id.buttonDelete).performClick()
        waitFor { findText(comments, "Bis Ende Monat unterschreiben") == null }
        // The server keeps only the edited comment: the new one was changed and the old one
        // deleted.
        assertEquals(listOf("Unterschrieben am 3. Juni"), StubServers.api.store.node(lease).comments.map { it.text })
    }

    @Test
    fun aCommentEditorRecreatedBySystemCloses() {
        // A plain AppCompatActivity hosts the editor, so nothing here gives it its callback back
        // after recreation.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        DeepBoxCommentDialog.newInstance("Entwurf", object : DeepBoxCommentDialog.Callback {
            override fun onCommentChanged(commentText: String) {}
        }).display(controller.get())
        shown<DeepBoxCommentDialog>(controller.get())
        // its callback is not saved: the recreated editor closes instead of crashing
        val recreated = controller.recreate().get()
        // recreate() builds a new activity whose fragment manager restores the editor without a
        // callback; the test passes once no such fragment is left.
        waitFor { recreated.supportFragmentManager.fragments.none { it is DeepBoxCommentDialog } }
    }
}
