/*
 * Runs MainActivity's add flow through the docscan ScanActivity twice, once by camera capture and
 * once by gallery pick. It checks that the recognised receipt fills the new-item dialog and ends
 * as a stored file row. scan() drives each hop by hand: it builds every requested activity from
 * the recorded Intent and returns each result with receiveResult. The camera path reads its image
 * from the docscan.camera.image system property, which tearDown clears.
 */
package ch.abacus.android.deepscan.mainActivity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import ch.abacus.android.deepscan.CoreTestSupport
import ch.abacus.android.deepscan.CoreTestSupport.app
import ch.abacus.android.deepscan.CoreTestSupport.fileDao
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.utils.getDayFormatterLocale
import ch.abacus.android.deepscan.views.DeepBoxNewItemDialog
import ch.abacus.android.deepscan.views.SelectDocumentTypeBottomSheetDialog
import ch.abacus.android.deepscan.views.UiTestSupport.shown
import ch.abacus.android.deepscan.views.UiTestSupport.waitFor
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.ux.camera.CameraActivity
import ch.abacus.docscan.ux.main.ScanActivity
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import stubs.server.StubServers

/** Add by scan or album: MainActivity's FAB through the scanner back into the new-item dialog. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AddByScanTest {

    @Before
    fun setUp() {
        StubServers.start()
        ScanTestSupport.resetFileProvider()
    }

    @After
    fun tearDown() {
        System.clearProperty("docscan.camera.image")
        CoreTestSupport.tearDown()
    }

    /**
     * FAB, then [option] of the sheet: the scan screen gets the receipt from the gallery or from the camera
     * stand-in, recognises it and is confirmed; its result goes back into MainActivity.
     */
    private fun scan(main: MainActivity, option: Int): Pair<ScanPage, DeepBoxNewItemDialog> {
        main.findViewById<View>(R.id.fab).performClick()
        shown<SelectDocumentTypeBottomSheetDialog>(main).requireView().findViewById<View>(option).performClick()
        // The recorded request is kept because its Intent is needed again at the end to route the
        // scan's result back to MainActivity.
        val scanRequest = shadowOf(main).nextStartedActivityForResult
        val scan = Robolectric.buildActivity(ScanActivity::class.java, scanRequest.intent).setup().get()
        val image = ScanTestSupport.receiptImage(app, listOf("CAFE ZENTRAL", "Cappuccino 4.80", "TOTAL CHF 12.50"))
        // When ScanActivity starts, it asks for a picture. Its next started-for-result Intent is
        // either the gallery picker or the camera.
        val picker = shadowOf(scan).nextStartedActivityForResult.intent
        if (option == R.id.albumView) {
            assertEquals(Intent.ACTION_PICK, picker.action)
            shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, Intent().setData(image))
        } else {
            // The property names the receipt's file in filesDir, found through the Uri's last path
            // segment, as the image the camera path delivers.
            System.setProperty("docscan.camera.image", File(app.filesDir, image.lastPathSegment!!).path)
            val camera = Robolectric.buildActivity(CameraActivity::class.java, picker).setup().get()
            camera.findViewById<View>(R.id.buttonCapture).performClick()
            shadowOf(scan).receiveResult(picker, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
        }
        // Recognition does not finish within setup, so the wait allows up to 60 s until exactly
        // one page reports processingComplete.
        val page = waitFor(60000) { scan.viewModel.scanPageLiveData.value?.singleOrNull()?.takeIf { it.processingComplete } }
        scan.findViewById<View>(R.id.buttonConfirm).performClick()
        // The scan result is delivered under the original request Intent so that MainActivity's
        // result handling matches it.
        shadowOf(main).receiveResult(scanRequest.intent, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        return page to shown(main)
    }

    // The receipt is recognised in DeepBox mode and comes back as the dialog's type, date (the capture
    // time) and scan JSON, which the saved row keeps
    @Test
    fun scanAndAlbumPrefillTheNewItemDialogAndQueueTheRow() {
        shadowOf(app as Application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val account = CoreTestSupport.storeAccount()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The FAB flow needs the stored account, so the test waits until the account observer has
        // set deepboxAccount.
        waitFor { main.deepboxAccount }

        val (photo, scanned) = scan(main, R.id.scanView)
        assertEquals("Receipt", scanned.binding.typeSpinner.text.toString())
        // The dialog shows the page's capture time, formatted with the same day formatter that is
        // used here.
        assertEquals(getDayFormatterLocale().format(photo.metadata.captureDate!!), scanned.binding.dateEntry.text.toString())
        scanned.dismissNow()

        val (page, dialog) = scan(main, R.id.albumView)
        val b = dialog.binding
        assertEquals(DocumentType.receipt, page.documentType)
        assertEquals("Receipt", b.typeSpinner.text.toString())
        val captured = getDayFormatterLocale().format(page.metadata.captureDate!!)
        assertEquals(captured, b.dateEntry.text.toString())
        // The raw scan JSON handed to the dialog must contain the page id, which ties it to the
        // scanned page.
        val json = dialog.requireArguments().getString("rawJson")!!
        assertTrue(json.contains(page.id))
        // The box and the file name are filled asynchronously, so the save waits until both are
        // set.
        waitFor { b.boxEntry.text.toString() == "Belege" && b.fileNameEditText.text.isNotEmpty() }
        b.fab.performClick()

        // the dialog's dismissal starts the upload, which may already have taken the row
        val row = waitFor { runBlocking { fileDao.getAllFiles(account.id).first() }.singleOrNull() }
        assertEquals("receipt", row.selectedDocTypeId)
        assertEquals(captured, getDayFormatterLocale().format(row.documentDate!!))
        assertEquals(json, row.docScannerJson)
        assertEquals(true, row.isDocScannerFile)
        // the page as a PDF in the app's documents
        assertEquals("application/pdf", row.mimeType)
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding errors
        // and its "%PDF" header can be checked.
        assertTrue(File(row.fileUrl).readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }
}
