package ch.abacus.docscan.ux

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.Button
import android.widget.TextView
import ch.abacus.docscan.R
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.ux.camera.CameraActivity
import ch.abacus.docscan.ux.camera.QrCodeBottomDialog
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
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
    private val deepPay = DeepPayBankStub(
        "YOUR_DEEPPAY_API_KEY",
        mapOf("31999" to JsonObject().apply { addProperty("bankName", "Test Bank AG"); addProperty("city", "Biel") })
    )

    @Before
    fun setUp() = ScanTestSupport.resetFileProvider()

    @After
    fun tearDown() {
        deepPay.stop()
        System.clearProperty("docscan.camera.image")
        System.clearProperty("docscan.deeppay.url")
    }

    // D2: in QR-bill mode the stand-in camera's picture is read, the bill shown and taken with the code
    @Test
    fun aQrBillIsReadShownAndReturnedWithThePicture() {
        System.setProperty("docscan.camera.image", ScanTestSupport.qrCodeImage(ScanTestSupport.qrBill).path)
        System.setProperty("docscan.deeppay.url", deepPay.baseUrl)
        // the extras ScanActivity.showCamera sends in ESR mode
        val intent = Intent(context, CameraActivity::class.java)
            .putExtra("esr_mode", true).putExtra("esr_qr_enabled", true)
            .putExtra("ARG_MODE", CameraActivity.Mode.ESR.value).putExtra("NUMBER_OF_IMAGES", 0)
        val activity = Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()

        var dialog: QrCodeBottomDialog? = null
        ScanTestSupport.waitFor {
            dialog = activity.supportFragmentManager.findFragmentByTag(QrCodeBottomDialog.TAG) as? QrCodeBottomDialog
            dialog?.view?.findViewById<TextView>(R.id.text_value_bank)?.text?.isNotEmpty() == true
        }
        val view = dialog!!.requireView()
        assertEquals("1949.75", view.findViewById<TextView>(R.id.text_value_amount).text)
        assertEquals("Test Bank AG\nBiel", view.findViewById<TextView>(R.id.text_value_bank).text)
        view.findViewById<Button>(R.id.button_camera).performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals(ScanTestSupport.qrBill, result.resultIntent.getStringExtra("BARCODE_DATA"))
        val picture = context.contentResolver.openInputStream(Uri.parse(result.resultIntent.getStringExtra("CAPTURE_DATA")))
            .use { BitmapFactory.decodeStream(it) }
        assertEquals(400, picture.width)
    }
}
