/*
 * Exercises CameraActivity under Robolectric. The QR-bill test uses system properties to point the
 * camera at a prepared image and the bank lookup at a local stub. ScanActivity starts the camera
 * for a result; the test waits for the QR dialog to show amount and bank, takes the picture, and
 * hands the camera's result back, leaving two pages in the session. The second test recreates the
 * camera screen and checks that its mode selector still switches pages.
 */
package ch.abacus.docscan.ux

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import ch.abacus.docscan.R
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.ux.camera.CameraActivity
import ch.abacus.docscan.ux.camera.ModeSelectorFragment
import ch.abacus.docscan.ux.camera.QrCodeBottomDialog
import ch.abacus.docscan.ux.main.ScanActivity
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.DeepPayBankStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CameraActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The stub has one bank entry, which the dialog shows as name and city on two lines.
     */
    private val deepPay = DeepPayBankStub(
        "YOUR_DEEPPAY_API_KEY",
        mapOf("31999" to JsonObject().apply { addProperty("bankName", "Test Bank AG"); addProperty("city", "Biel") })
    )

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        stopKoin()
        deepPay.stop()
        // System properties are JVM-wide, so they are cleared here or they would redirect the
        // camera and bank lookup in later tests.
        System.clearProperty("docscan.camera.image")
        System.clearProperty("docscan.deeppay.url")
    }

    // The scan screen's camera, in QR-bill mode, reads the stand-in's picture, shows the bill with its
    // bank and returns it with the picture; the scan session then holds both as pages
    @Test
    fun aQrBillIsReadShownAndReturnedAsPages() {
        System.setProperty("docscan.camera.image", ScanTestSupport.qrCodeImage(ScanTestSupport.qrBill).path)
        System.setProperty("docscan.deeppay.url", deepPay.baseUrl)
        val scan = Robolectric.buildActivity(
            ScanActivity::class.java, ScanActivity.createIntent(context, null, startInESRMode = true, allowsInvoices = true)
        ).setup().get()
        // Started in QR-bill mode, the scan screen launches the camera for a result right away;
        // the test takes that request instead of starting the camera itself.
        val request = shadowOf(scan).nextStartedActivityForResult
        assertEquals(CameraActivity.Mode.ESR.value, request.intent.getIntExtra("ARG_MODE", -1))
        val camera = Robolectric.buildActivity(CameraActivity::class.java, request.intent).setup().get()

        var dialog: QrCodeBottomDialog? = null
        // The dialog and its bank text appear later, so each poll looks the fragment up again by
        // its tag.
        ScanTestSupport.waitFor {
            dialog = camera.supportFragmentManager.findFragmentByTag(QrCodeBottomDialog.TAG) as? QrCodeBottomDialog
            dialog?.view?.findViewById<TextView>(R.id.text_value_bank)?.text?.isNotEmpty() == true
        }
        val view = dialog!!.requireView()
        assertEquals("1949.75", view.findViewById<TextView>(R.id.text_value_amount).text)
        assertEquals("Test Bank AG\nBiel", view.findViewById<TextView>(R.id.text_value_bank).text)
        view.findViewById<Button>(R.id.button_camera).performClick()

        val result = shadowOf(camera)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(ScanTestSupport.qrBill, result.resultIntent.getStringExtra("BARCODE_DATA"))
        // Robolectric does not pass results between activities by itself, so the camera's result
        // is handed to the scan screen here.
        shadowOf(scan).receiveResult(request.intent, result.resultCode, result.resultIntent)

        ScanTestSupport.waitFor {
            // The country question is answered on every poll, so the wait goes on whenever it is
            // asked.
            ScanTestSupport.answerCountryQuestion(scan)
            scan.viewModel.scanPageLiveData.value?.let { pages -> pages.size == 2 && pages.any { it.processingComplete } } == true
        }
        val pages = scan.viewModel.scanPageLiveData.value!!
        // Of the two pages, the one holding a QR code carries the bill, with its result sourced
        // from the Swiss QR code; the other is the photograph.
        assertEquals(ScanResult.Source.qrSwiss, pages.single { it.qrCode != null }.scanResult!!.source)
        // the picture, as the camera stored it
        assertEquals(result.resultIntent.getStringExtra("CAPTURE_DATA"), pages.single { it.qrCode == null }.sourceUri)
    }

    // After a rotation the mode labels show again and a tap on "photo" still switches to it
    @Test
    fun theModeSelectorStillWorksAfterRecreation() {
        val intent = Intent(context, CameraActivity::class.java).putExtra(CameraActivity.ARG_MODE_SELECTOR_ENABLED, true)
        // recreate rebuilds the activity as a configuration change would, so the fragments found
        // below are the restored ones.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().recreate().get()
        val photo = camera.supportFragmentManager.fragments.filterIsInstance<ModeSelectorFragment>().single { it.index == 1 }
        assertEquals("PHOTO", photo.textView!!.text.toString())
        photo.textView!!.performClick()
        // Idling the main looper runs the queued page change before currentItem is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, camera.findViewById<ViewPager>(R.id.modeSelector).currentItem)
    }
}
