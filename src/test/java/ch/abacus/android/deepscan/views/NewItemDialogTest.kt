/*
 * Exercises the new-item dialog hosted by MainActivity: importing a picked file, saving several
 * documents one after another, the folder, tag and type pickers, editing stored rows, a scanned
 * document, dictation with and without the microphone permission, and a date picked west of UTC.
 * setUp starts StubServers, turns the network on and stores an active account, whose id queued()
 * uses to find the rows the dialog writes. Tests drive the dialog by clicking its views and then
 * read the stored LocalDeepBoxFile, whose upload may already have followed the save. tearDown
 * restores the default time zone, which one test changes.
 */
package ch.abacus.android.deepscan.views

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.speech.RecognizerIntent
import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker
import androidx.fragment.app.FragmentActivity
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.fileDao
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.mainActivity.MainActivity
import ch.abacus.android.deepscan.utils.getDayFormatterLocale
import ch.abacus.android.deepscan.views.UiTestSupport.clickText
import ch.abacus.android.deepscan.views.UiTestSupport.newItemDialog
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import com.google.android.material.chip.Chip
import java.io.File
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import stubs.server.StubServers

/** Add by import, dictation, and the folder, tags and type pickers of the new-item dialog. */
@RunWith(RobolectricTestRunner::class)
// the JDK's TLS, which trusts the replacement servers' certificate (javax.net.ssl.trustStore)
@ConscryptMode(ConscryptMode.Mode.OFF)
class NewItemDialogTest {

    /**
     * Captured when the instance is created, before any test changes the zone, so tearDown can
     * restore it.
     */
    private val zone = TimeZone.getDefault()
    /**
     * Set in setUp, and every query of stored rows is limited to it.
     */
    private var accountId = 0L

    @Before
    fun setUp() {
        StubServers.start()
        CoreTestSupport.networkOn()
        accountId = CoreTestSupport.storeAccount().id
    }

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        CoreTestSupport.tearDown()
    }

    // the account's rows, uploaded or not: the upload that follows the dialog may already have run
    private fun queued(title: String): LocalDeepBoxFile =
        waitFor { runBlocking { fileDao.getAllFiles(accountId).first() }.firstOrNull { it.title == title } }

    /** Confirms the date picker the row opened, on the day it shows. */
    private fun confirmDate(activity: FragmentActivity, row: View) {
        // Clicking the row opens a MaterialDatePicker, whose confirm button sits in the picker's
        // dialog and is found by the Material library's id.
        row.performClick()
        val picker = shown<MaterialDatePicker<*>>(activity)
        picker.requireDialog().findViewById<View>(com.google.android.material.R.id.confirm_button).performClick()
    }

    @Test
    fun importQueuesTheDocumentWithBoxDatesAndComment() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.fab).performClick()
        // Import in the type sheet starts a chooser for a result.
        shown<SelectDocumentTypeBottomSheetDialog>(main).requireView().findViewById<View>(R.id.importView).performClick()
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        // The chooser carries an ACTION_GET_CONTENT intent as its EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The picked file; its text is compared with the stored copy below.
        val picked = UiTestSupport.pdf(File(app.cacheDir, "Rechnung Juni.pdf"), "Juni")
        // Delivering the result as if the user had picked the file opens the dialog.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val dialog = shown<DeepBoxNewItemDialog>(main)
        val b = dialog.binding
        // The name field drops the extension, while the stored title keeps it (Rechnung Juni.pdf
        // below).
        assertEquals("Rechnung Juni", b.fileNameEditText.text.toString())
        // The box is filled in after the dialog opens, so save is only pressed once it shows.
        waitFor { b.boxEntry.text.toString() == "Belege" }
        confirmDate(main, b.documentView)
        confirmDate(main, b.reminderView)
        // Neither picker is moved, so both confirm today, formatted by getDayFormatterLocale as
        // the entries show it.
        val today = getDayFormatterLocale().format(Date())
        assertEquals(today, b.dateEntry.text.toString())
        assertEquals(today, b.reminderEntry.text.toString())
        b.commentsEditText.setText("Zahlbar in 30 Tagen")
        b.fab.performClick()

        val row = queued("Rechnung Juni.pdf")
        assertEquals(picked.readText(), File(row.fileUrl).readText())
        assertEquals(listOf(CoreTestSupport.DEEPBOX), row.deepBoxNodeIds)
        assertEquals(listOf(CoreTestSupport.BOX), row.boxNodeIds)
        assertEquals(listOf("Belege"), row.boxNodeNames)
        assertEquals(today, getDayFormatterLocale().format(row.documentDate!!))
        assertEquals(today, getDayFormatterLocale().format(row.reminderDate!!))
        assertEquals("Zahlbar in 30 Tagen", row.comment)
        assertEquals("application/pdf", row.mimeType)
    }

    @Test
    fun documentsSavedOneAfterAnotherAreEachStoredAndUploaded() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Four titles, Beleg 1 to Beleg 4, each saved through its own dialog.
        for (title in (1..4).map { "Beleg $it" }) {
            main.openNewDocumentDialogWithUri(UiTestSupport.pdf(File(app.filesDir, "$title.pdf"), title).path)
            val dialog = shown<DeepBoxNewItemDialog>(main)
            // Waits until the dialog is on screen and its box is set before saving.
            waitFor { dialog.dialog?.isShowing == true && dialog.binding.boxEntry.text.toString() == "Belege" }
            dialog.binding.fab.performClick()
            // the dialog closes once its row is stored, and its closing uploads the row
            waitFor { main.supportFragmentManager.fragments.none { it is DeepBoxNewItemDialog } }
            // Exactly one row per title shows that the save was stored once and not lost or
            // repeated.
            assertEquals(1, runBlocking { fileDao.getAllFiles(accountId).first() }.count { it.title == "$title.pdf" })
            // Each row is uploaded before the next dialog opens.
            waitFor { queued("$title.pdf").takeIf { it.uploaded } }
        }
    }

    @Test
    fun pickersSetFolderTagsAndType() {
        // Opens the dialog on a file with the given name and returns it together with
        // MainActivity.
        val (main, dialog) = newItemDialog("Vertrag.pdf")
        val b = dialog.binding
        waitFor { b.boxEntry.text.toString() == "Belege" }

        // folder: the upload picker lists folders only; the chosen one becomes the classification
        b.classificationView.performClick()
        val folders = shown<DeepBoxNodePathDialog>(main)
        clickText(folders.requireView(), "Verträge")
        // Once inside the folder, its file is no longer listed and the navigation list holds two
        // entries.
        waitFor { UiTestSupport.findText(folders.requireView(), "Mietvertrag.pdf") == null && folders.navigationList.size == 2 }
        // The action button accepts the folder being shown.
        folders.requireView().findViewById<View>(R.id.actionButton).performClick()
        waitFor { b.classificationEntry.text.toString() == "Verträge" }

        // tags: a box tag checked and selected
        b.addTagButton.performClick()
        val tags = shown<TagsBottomSheetDialog>(main)
        (waitFor { UiTestSupport.findText(tags.requireView(), "Rechnung") } as Chip).performClick()
        // The chip is checked before saving, and the tag group then holds one chip.
        tags.requireView().findViewById<View>(R.id.saveButton).performClick()
        waitFor { b.tagsGroupView.childCount == 1 }
        assertEquals("Rechnung", (b.tagsGroupView.getChildAt(0) as Chip).text.toString())

        // type: the server's document types
        b.documentTypeView.performClick()
        val types = shown<DocTypeBottomSheetDialog>(main)
        // The picker shows the type's name, Vertrag, while the row stores its id, CONTRACT.
        clickText(types.requireView(), "Vertrag")
        waitFor { b.typeSpinner.text.toString() == "Vertrag" }

        b.fab.performClick()
        val row = queued("Vertrag.pdf")
        assertEquals(listOf("10000000-0000-4000-8000-000000000001"), row.selectedBoxesNodeIds)
        assertEquals(listOf("Verträge"), row.selectedBoxesTitles)
        assertEquals(listOf("Rechnung"), row.selectedTags!!.map { it.title })
        assertEquals("CONTRACT", row.selectedDocTypeId)
    }

    @Test
    fun editingAStoredRowShowsItsValuesAndAnUploadedOneIsReadOnly() {
        // Stores a row directly, with the comment Original and Spesen as its selected box, so the
        // dialog's values can be checked against it; uploaded decides whether the row opens for
        // editing or read-only.
        fun store(title: String, uploaded: Boolean) {
            val file = UiTestSupport.pdf(File(app.filesDir, title), title)
            runBlocking {
                fileDao.insert(LocalDeepBoxFile(
                    0, arrayListOf(CoreTestSupport.DEEPBOX), arrayListOf(CoreTestSupport.BOX), arrayListOf("Belege"), "", file.path, title,
                    deepBoxAccountId = accountId, mimeType = "application/pdf", selectedDocTypeId = null, selectedDocTypeName = null,
                    comment = "Original", date = Date(), expirationDate = null, reminderDate = null, uploaded = uploaded, selectedTags = null,
                    docScannerJson = null, failedDueToNetworkIssue = false,
                    selectedBoxesNodeIds = arrayListOf("10000000-0000-4000-8000-000000000003"), selectedBoxesTitles = arrayListOf("Spesen")
                ))
            }
        }
        store("Lieferschein.pdf", false)
        store("Erledigt.pdf", true)
        // Read back for its generated id, since the insert passed 0.
        val stored = queued("Lieferschein.pdf")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Rows are found by their text rather than by position.
        val list = main.findViewById<View>(R.id.recyclerView)

        UiTestSupport.row(list, "Lieferschein.pdf").performClick()
        val edit = shown<DeepBoxNewItemDialog>(main).binding
        // The dialog loads the row after it opens, and the comment showing marks that loading is
        // done.
        waitFor { edit.commentsEditText.text.toString() == "Original" }
        // The name field shows the title without .pdf.
        assertEquals("Lieferschein", edit.fileNameEditText.text.toString())
        assertEquals("Spesen", edit.classificationEntry.text.toString())
        assertEquals("Belege", edit.boxEntry.text.toString())
        edit.commentsEditText.setText("Geprüft")
        edit.fab.performClick()
        // The edit updates the same row and keeps its node ids and selected box.
        val saved = waitFor { CoreTestSupport.file(stored.id)?.takeIf { it.comment == "Geprüft" } }
        assertEquals(listOf(CoreTestSupport.DEEPBOX), saved.deepBoxNodeIds)
        assertEquals(listOf("10000000-0000-4000-8000-000000000003"), saved.selectedBoxesNodeIds)

        UiTestSupport.row(list, "Erledigt.pdf").performClick()
        val done = shown<DeepBoxNewItemDialog>(main).binding
        waitFor { done.commentsEditText.text.toString() == "Original" }
        // An uploaded row opens without a save button.
        assertEquals(View.GONE, done.fab.visibility)
    }

    @Test
    fun scannedDocumentComesWithItsTypeAndDate() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Passed as strings: a session, a type key, a JSON payload and a date in epoch
        // milliseconds. The type key invoice is shown as Invoice.
        main.documentScanned("session-1", "invoice", "{}", "1717243200000")
        val b = shown<DeepBoxNewItemDialog>(main).binding
        assertEquals("Invoice", b.typeSpinner.text.toString())
        assertEquals(getDayFormatterLocale().format(Date(1717243200000)), b.dateEntry.text.toString())
    }

    @Test
    fun dictationFillsTheName() {
        // Granting RECORD_AUDIO lets the microphone start speech recognition for a result.
        shadowOf(app as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val (main, dialog) = newItemDialog()
        dialog.binding.microphone.performClick()
        val request = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.action)
        // The recognised phrase fills in the name field.
        shadowOf(main).receiveResult(
            request, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("Quittung Bäckerei"))
        )
        waitFor { dialog.binding.fileNameEditText.text.toString() == "Quittung Bäckerei" }
    }

    @Test
    fun dictationWithoutMicrophoneExplainsTheRefusal() {
        shadowOf(app as Application).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val (main, dialog) = newItemDialog()
        dialog.binding.microphone.performClick()
        // Without the permission no recognition starts; a plain dialog explains why, and no
        // ContentDialog fragment is added.
        assertNull(shadowOf(main).nextStartedActivityForResult)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(main.supportFragmentManager.fragments.none { it is ContentDialog })
    }

    @Test
    fun datePickedWestOfUtcKeepsItsDay() {
        // New York is behind UTC. A picker selection at UTC midnight would fall on the previous
        // local day unless the dialog converts it, so the entry must still show today.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val (main, dialog) = newItemDialog()
        confirmDate(main, dialog.binding.documentView)
        assertEquals(getDayFormatterLocale().format(Date()), dialog.binding.dateEntry.text.toString())
    }
}
