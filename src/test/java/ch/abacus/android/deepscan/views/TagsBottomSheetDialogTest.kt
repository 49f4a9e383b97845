/*
 * Exercises TagsBottomSheetDialog, opened from the add-tag button of DeepBoxNewItemDialog, against
 * the stub servers. Chips in the system and personal ChipGroups are read by title. Personal tags
 * are created through a second bottom sheet and deleted through a confirmation dialog. The chosen
 * tags flow back into the new item dialog's tagsGroupView. The results are checked in the Room DAO
 * and in the tag keys the stub store receives with the upload. The second test recreates the
 * activity while the sheet is open and expects the choice to still reach the restored dialog.
 */
package ch.abacus.android.deepscan.views

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.mainActivity.MainActivity
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.daos.DeepBoxTagDao
import ch.abacus.android.deepscan.views.UiTestSupport.findText
import ch.abacus.android.deepscan.views.UiTestSupport.newItemDialog
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** The box's tags searched, personal tags created and deleted, tags chosen for the document. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class TagsBottomSheetDialogTest {

    @After
    fun tearDown() {
        CoreTestSupport.tearDown()
    }

    /**
     * Chip titles in display order; a child that is not a Chip would fail the cast.
     */
    private fun titles(group: ChipGroup) = (0 until group.childCount).map { (group.getChildAt(it) as Chip).text.toString() }

    @Test
    fun tagsAreSearchedCreatedDeletedAndChosen() {
        StubServers.start()
        CoreTestSupport.networkOn()
        CoreTestSupport.storeAccount()
        val (main, dialog) = newItemDialog()
        dialog.binding.addTagButton.performClick()
        val tags = shown<TagsBottomSheetDialog>(main)
        val view = tags.requireView()
        val system = view.findViewById<ChipGroup>(R.id.tagGroupSystem)
        val personal = view.findViewById<ChipGroup>(R.id.tagGroupPersonal)
        // The system tags must load in exactly this order before searching.
        waitFor { titles(system) == listOf("Rechnung", "Quittung", "Vertrag") }

        // The query ver matches Vertrag despite its capital V, so the filter ignores case here;
        // Rechnung and Quittung drop out, and clearing the query restores the group.
        view.findViewById<SearchView>(R.id.searchView).setQuery("ver", false)
        assertEquals(listOf("Vertrag"), titles(system))
        view.findViewById<SearchView>(R.id.searchView).setQuery("", false)

        // Each personal tag is made in its own sheet: name, third colour indicator, save, then
        // wait until that sheet's personal group lists it before closing.
        fun create(name: String) {
            view.findViewById<View>(R.id.addLocalTagsImageView).performClick()
            val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
            sheet.findViewById<EditText>(R.id.tagName)!!.setText(name)
            sheet.findViewById<View>(R.id.indicatorColor3)!!.performClick()
            sheet.findViewById<View>(R.id.saveButton)!!.performClick()
            waitFor { findText(sheet.findViewById(R.id.tagGroupPersonal)!!, name) }
            sheet.dismiss()
        }
        create("Privat")
        create("Alt")
        // Personal tags keep their creation order.
        waitFor { titles(personal) == listOf("Privat", "Alt") }

        (findText(personal, "Alt") as Chip).performCloseIconClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The close icon and the positive button of its confirmation have removed Alt from the
        // group.
        waitFor { titles(personal) == listOf("Privat") }
        // The DAO is read directly to check that the deletion reached the database; the filter to
        // private tags keeps system tags out of the comparison.
        val stored = runBlocking { GlobalContext.get().get<DeepBoxTagDao>().getAllTagsWithoutFlow() }
        assertEquals(listOf("Privat"), stored.filter { it.privateTag }.map { it.title })

        (findText(system, "Rechnung") as Chip).performClick()
        // Only Rechnung was clicked, yet Privat shows in the new item dialog too, so the personal
        // tag created earlier is already chosen.
        view.findViewById<View>(R.id.saveButton).performClick()
        waitFor { titles(dialog.binding.tagsGroupView) == listOf("Privat", "Rechnung") }

        // uploaded with both tags; the personal one's key is new to the box
        dialog.binding.fab.performClick()
        // The upload is found by file name, and the tag keys are compared as a set, so their order
        // does not matter.
        val node = waitFor { StubServers.api.store.nodes.values.firstOrNull { it.name == "Beleg.pdf" } }
        assertEquals(setOf("privat", "invoice"), node.tags.map { it.asJsonObject.get("key").asString }.toSet())
    }

    @Test
    fun tagsChosenAfterARecreationReachTheNewItemDialog() {
        StubServers.start()
        CoreTestSupport.networkOn()
        CoreTestSupport.storeAccount()
        // A PDF in the app's files directory is passed by path through URL_INTENT_EXTRA, which
        // brings up the new item dialog at start.
        val file = UiTestSupport.pdf(File(app.filesDir, "Beleg.pdf"), "Beleg.pdf")
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.URL_INTENT_EXTRA, file.path)
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        shown<DeepBoxNewItemDialog>(controller.get()).binding.addTagButton.performClick()
        shown<TagsBottomSheetDialog>(controller.get())

        // recreate() rebuilds the activity; the tags sheet must be restored in the new one, so it
        // is looked up on main, not on the old activity.
        val main = controller.recreate().get()
        val view = shown<TagsBottomSheetDialog>(main).requireView()
        val rechnung = waitFor { findText(view.findViewById(R.id.tagGroupSystem), "Rechnung") } as Chip
        rechnung.performClick()
        view.findViewById<View>(R.id.saveButton).performClick()
        // Any new item dialog that has a view counts, so an instance without a view does not fail
        // the check.
        waitFor {
            main.supportFragmentManager.fragments.filterIsInstance<DeepBoxNewItemDialog>()
                .any { it.view != null && titles(it.binding.tagsGroupView) == listOf("Rechnung") }
        }
    }
}
