/*
 * Runs ScanActivity under Robolectric with a ScanTestSupport Koin setup per test, stopped again in
 * tearDown. The first test feeds a generated receipt image through the gallery intent and waits
 * for recognition to finish. It then recreates the activity, confirms, and checks both the
 * returned result and the query stored for the session. The second test only checks that the
 * document type spinner is set up when DeepBox mode is off.
 */
package ch.abacus.docscan.ux

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.Spinner
import ch.abacus.docscan.R
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.shallowdb.ShallowDbQueryStore
import ch.abacus.docscan.ux.main.ScanActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        stopKoin()
    }

    // A receipt image opened in the scan session is recognised and confirmed into the result
    @Test
    fun confirmReturnsTheSessionOfTheRecognisedPage() {
        val image = ScanTestSupport.receiptImage(context, listOf("CAFE ZENTRAL", "Cappuccino 4.80", "TOTAL CHF 12.50"))
        val intent = ScanActivity.createIntent(context, null, ScanActivity.DEFAULT_PICKER_GALLERY, image.toString())
        val controller = Robolectric.buildActivity(ScanActivity::class.java, intent).setup()

        // The country question can appear during processing, so it is answered on every check; the
        // wait ends when exactly one page is processed and the pipeline is idle.
        ScanTestSupport.waitFor {
            ScanTestSupport.answerCountryQuestion(controller.get())
            controller.get().viewModel.scanPageLiveData.value?.singleOrNull()?.processingComplete == true &&
                controller.get().viewModel.pipelineState.value?.active == false
        }
        // a rotation doesn't open the given image again
        val activity = controller.recreate().get()
        assertEquals(false, activity.viewModel.pipelineState.value?.active)
        activity.findViewById<View>(R.id.buttonConfirm).performClick()

        // The session guid comes from the recreated activity's view model and must match the
        // result's ARG_SESSION extra.
        val session = activity.viewModel.sessionGuid
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("return_scan_result", shadowOf(activity).resultIntent.action)
        assertEquals(session, shadowOf(activity).resultIntent.getStringExtra(ScanActivity.ARG_SESSION))
        // the receipt is stored for the analysis server under the session
        assertTrue(ShallowDbQueryStore.queryForScanSession(session, context)!!.contains("\"structure\""))
    }

    // a scan with DeepBox mode given as off still offers the document types
    @Test
    fun withDeepBoxModeOffTheTypeSpinnerIsSetUp() {
        // DeepBox mode is given explicitly as false, with documents allowed.
        val intent = ScanActivity.createIntent(context, null, ScanActivity.DEFAULT_PICKER_GALLERY, allowsDocuments = true)
            .putExtra(ScanActivity.ARG_DEEP_BOX_MODE, false)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        assertNotNull(activity.findViewById<Spinner>(R.id.spinner).adapter)
    }
}
