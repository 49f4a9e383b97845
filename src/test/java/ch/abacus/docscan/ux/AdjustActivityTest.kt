/*
 * Drives the perimeter editor with synthetic touch events. ScanTestSupport creates a receipt image
 * and a stored page with a perimeter, and AdjustActivity opens on that page and session. The test
 * maps a corner from image to screen coordinates and drags it. It then confirms and reads the
 * saved page back from the repository to find the moved corner and a completed recognition.
 */
package ch.abacus.docscan.ux

import android.app.Application
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import ch.abacus.docscan.R
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.ux.adjust.AdjustActivity
import ch.abacus.docscan.ux.adjust.AdjustOverlayView
import ch.abacus.documentscanner.model.structure.CGPoint
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AdjustActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun AdjustOverlayView.touch(action: Int, x: Float, y: Float) {
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
    }

    // A corner dragged on the (tall) receipt lands where it was dropped, and recognition runs again
    @Test
    fun aDraggedCornerIsStoredAndThePageRecognisedAgain() {
        val image = ScanTestSupport.receiptImage(context, listOf("TOTAL 12.50"), 200, 600)
        val (session, page) = ScanTestSupport.storedPage(
            image, listOf(CGPoint(20, 30), CGPoint(180, 30), CGPoint(180, 570), CGPoint(20, 570))
        )
        val activity = Robolectric.buildActivity(AdjustActivity::class.java, AdjustActivity.createIntent(context, page.id, session)).setup().get()
        val overlay = activity.findViewById<AdjustOverlayView>(R.id.adjustOverlayView)
        // The perimeter arrives after the screen is set up, so the test waits for all four corners
        // before touching.
        ScanTestSupport.waitFor { overlay.perimeter.size == 4 }

        // the image is fitted into the view: corner 0 on screen, then dragged by 30, 40 pixels
        val scale = overlay.realImageViewSize.width.toFloat() / overlay.imageSize.width
        val x = (overlay.width - overlay.realImageViewSize.width) / 2 + 20 * scale
        val y = (overlay.height - overlay.realImageViewSize.height) / 2 + 30 * scale
        overlay.touch(MotionEvent.ACTION_DOWN, x, y)
        overlay.touch(MotionEvent.ACTION_MOVE, x + 30, y + 40)
        overlay.touch(MotionEvent.ACTION_UP, x + 30, y + 40)
        // A 30 pixel move on screen is 30 / scale image pixels; at scale 0.5 that moves x from 20
        // to 80.
        assertEquals(20 + 30 / scale, overlay.perimeter[0].x, 0.5f)
        assertEquals(30 + 40 / scale, overlay.perimeter[0].y, 0.5f)

        activity.findViewById<View>(R.id.progressButton).performClick()
        ScanTestSupport.waitFor { activity.isFinishing }
        // The stored page is read off the main thread through the repository from the container.
        val stored = ScanTestSupport.background { GlobalContext.get().get<ScanPageRepository>().getScanPage(page.id)!! }
        assertEquals(20 + 30 / scale, stored.image!!.perimeter!![0].x, 0.5f)
        assertTrue(stored.processingComplete)
    }
}
