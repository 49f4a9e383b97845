/*
 * Shows a scanned page with an editable four-corner perimeter, then reprocesses the page with the
 * adjusted corners. onCreate reads the page and session GUIDs from the intent and gives the page
 * GUID to the view model. initializeView loads the page bitmap into the image, overlay and
 * magnifier views and wires up corner dragging. onConfirm stores the new perimeter through the
 * repository on a background handler thread. Back on the UI thread it starts the pipeline, whose
 * state updates drive the progress button until the activity finishes.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ch.abacus.docscan.R
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.util.bitmap
import ch.abacus.docscan.ux.camera.ProgressButton
import ch.abacus.documentscanner.model.structure.CGPoint

import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AdjustActivity : AppCompatActivity(), KoinComponent {
    /**
     * Injected through Koin and called only from a task posted to bgHandler, so the repository
     * write stays off the UI thread.
     */
    private val scanPageRepository: ScanPageRepository by inject()


    private lateinit var pageGuid: String
    private lateinit var progressButton: ProgressButton
    private lateinit var adjustActivityViewModel: AdjustActivityViewModel
    private lateinit var overlayView: AdjustOverlayView
    private lateinit var zoomView: AdjustMagnifierView
    private lateinit var targetView: View
    private lateinit var textScanStep: TextView
    internal lateinit var sessionGuid: String
    /**
     * When true, onConfirm passes processResult = false to the pipeline.
     */
    internal var deepBoxMode: Boolean = false

    companion object {
        const val SCAN_PAGE_GUID: String = "SCAN_PAGE_GUID"
        const val SCAN_SESSION_GUID: String = "SCAN_SESSION_GUID"
        const val DEEPBOX_MODE: String = "DEEPBOX_MODE"

        /**
         * Builds the only intent this activity expects; deepBoxMode defaults to false, and false
         * passes processResult = true to the pipeline.
         */
        fun createIntent(
            context: Context,
            scanPageGuid: String,
            scanSessionGuid: String,
            deepBoxMode: Boolean = false
        ): Intent {
            val intent = Intent(context, AdjustActivity::class.java)
            intent.putExtra(SCAN_PAGE_GUID, scanPageGuid)
            intent.putExtra(SCAN_SESSION_GUID, scanSessionGuid)
            intent.putExtra(DEEPBOX_MODE, deepBoxMode)
            return intent
        }
    }

    /**
     * The thread starts when the activity is constructed, before onCreate runs. onDestroy quits
     * its looper with quitSafely, so messages already due still run but later ones are dropped.
     */
    internal val bgHandler: Handler = HandlerThread("HandlerThread").let {
        it.start()
        Handler(it.looper)
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread. While the pipeline is active,
     * the tick and centre are hidden, progress shows completion and the current step name appears.
     * The first inactive state finishes the activity.
     */
    internal fun onPipelineChangeState(pipelineState: Pipeline.State) = runOnUiThread {
        if (pipelineState.active) {
            progressButton.tickButton = false
            progressButton.centerVisible = false
            progressButton.progress = pipelineState.completion.toFloat()
            textScanStep.visibility = View.VISIBLE
            textScanStep.text = pipelineState.currentStepName
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_adjust)

        // Both GUID extras are required, and a missing one makes !! throw during onCreate.
        // createIntent always sets both.
        pageGuid = intent.getStringExtra(SCAN_PAGE_GUID)!!
        sessionGuid = intent.getStringExtra(SCAN_SESSION_GUID)!!
        deepBoxMode = intent.getBooleanExtra(DEEPBOX_MODE, false)
        adjustActivityViewModel = ViewModelProviders.of(this).get(AdjustActivityViewModel::class.java)
        adjustActivityViewModel.scanPageGuid = pageGuid

        initializeView()
    }

    override fun onDestroy() {
        // Observers are removed before the background looper is quit, so no further pipeline state
        // reaches this activity while it is being destroyed.
        adjustActivityViewModel.pipeline.currentState.removeObservers(this)
        bgHandler.looper.quitSafely()
        super.onDestroy()
    }

    // The magnifier is placed in the corner opposite to the touched quadrant
    fun gravityForTouchPoint(cgPoint: CGPoint): Int {
        // Example: a touch at (0.2, 0.8) is in the left half and lower half, so the result is TOP
        // or RIGHT. Any point with a coordinate exactly 0.5 matches no strict comparison and falls
        // through to TOP or LEFT.
        return when {
            (cgPoint.x < 0.5 && cgPoint.y < 0.5) -> (Gravity.BOTTOM or Gravity.RIGHT)
            (cgPoint.x < 0.5 && cgPoint.y > 0.5) -> (Gravity.TOP or Gravity.RIGHT)
            (cgPoint.x > 0.5 && cgPoint.y < 0.5) -> (Gravity.BOTTOM or Gravity.LEFT)
            else -> (Gravity.TOP or Gravity.LEFT)
        }
    }

    private fun onConfirm() {
        val scanDataClient = ScanDataClient(this)

        // processingComplete is cleared and the structure is replaced with an empty ScanStructure,
        // so the page is treated as unprocessed. The perimeter comes from the overlay as last
        // dragged.
        scanDataClient.withScanPage(pageGuid) { scanPage ->
            scanPage?.processingComplete = false
            scanPage?.image?.perimeter = findViewById<AdjustOverlayView>(R.id.adjustOverlayView).perimeter
            scanPage?.structure = ScanStructure()

            // The page must exist at this point. A null page makes scanPage!! throw on the handler
            // thread, not on the UI thread.
            bgHandler.post {
                scanPageRepository.updateScanPage(
                    sessionGuid = sessionGuid,
                    scanPage = scanPage!!
                )

                runOnUiThread {
                    // The observer is registered before process is called, so state changes from
                    // the start of the run reach onPipelineChangeState. The run only begins after
                    // the repository update has returned on the background thread.
                    adjustActivityViewModel.pipeline.currentState.observe(this, Observer {
                        onPipelineChangeState(
                            it
                        )
                    })
                    scanPage.scanResult
                    adjustActivityViewModel.pipeline.process(
                        scanPage,
                        this,
                        sessionGuid,
                        scanPage.documentType,
                        processResult = !deepBoxMode
                    )
                }
            }
        }
    }

    private fun initializeView() {
        val scanDataClient = ScanDataClient(this)

        overlayView = findViewById(R.id.adjustOverlayView)
        zoomView = findViewById(R.id.zooomView)
        targetView = findViewById(R.id.targetView)
        textScanStep = findViewById(R.id.scanStep)

        // The button starts as a tick for confirming. onPipelineChangeState switches it to a
        // progress display once processing is active.
        progressButton = findViewById<ProgressButton>(R.id.progressButton).also {
            it.tickButton = true
            it.setOnClickListener { onConfirm() }
        }

        scanDataClient.withScanPage(pageGuid) { scanPage ->
            scanPage?.let {
                // If the bitmap cannot be produced, nothing is shown and the overlay keeps no
                // perimeter.
                val bitmap = scanPage.bitmap(this, null, null) ?: return@let
                var imageView = findViewById<ImageView>(R.id.imageView)
                imageView.setImageBitmap(bitmap)

                overlayView.imageSize = Size(bitmap.width, bitmap.height)
                // The image view size is read once the view is laid out; the page can arrive first.
                imageView.doOnLayout { overlayView.imageViewSize = Size(imageView.width, imageView.height) }
                // The stored perimeter must be present, since !! throws otherwise. The overlay
                // receives its own mutable copy, which corner drags then change.
                overlayView.perimeter = scanPage.image?.perimeter!!.toMutableList()

                zoomView.setImageBitmap(bitmap)
            }
        }

        overlayView.setOnTouchListener(object: View.OnTouchListener {
            private var pointX : Float = 0f
            private var pointY : Float = 0f
            // A value of -1 means the current gesture did not start on a corner. The value is
            // reset on every ACTION_DOWN.
            private var pointIndex : Int = -1

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // The magnifier and target are shown only when the touch hits a corner.
                        // Otherwise later moves are ignored until the next down event.
                        pointIndex = overlayView.pointIndexForPoint(CGPoint(event.x, event.y), this@AdjustActivity)
                        pointX = event.x
                        pointY = event.y
                        if(pointIndex != -1) {
                            zoomView.visibility = View.VISIBLE
                            targetView.visibility = View.VISIBLE
                        }
                    }

                    MotionEvent.ACTION_UP -> {
                        zoomView.visibility = View.INVISIBLE
                        targetView.visibility = View.INVISIBLE
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // Only indices 0 to 3, the four corners, can be dragged.
                        if (pointIndex in 0..3) {
                            val point = CGPoint(event.x, event.y)
                            overlayView.movePoint(pointIndex, point)
                            // The magnifier's touch point is in normalized coordinates, which
                            // gravityForTouchPoint compares against 0.5 to pick the opposite
                            // corner.
                            zoomView.touchPoint = overlayView.normalizedPoint(point)

                            val gravity = gravityForTouchPoint(zoomView.touchPoint)
                            // The magnifier keeps its current size and only its gravity changes.
                            // The target view gets the same params, so it stays on top of the
                            // magnifier.
                            var layoutParams = FrameLayout.LayoutParams(zoomView.width, zoomView.height)

                            layoutParams.gravity = gravity

                            zoomView.layoutParams = layoutParams
                            targetView.layoutParams = layoutParams
                        }
                    }
                }

                // Every event is consumed, so move and up events keep arriving for the whole
                // gesture even when the down event hit no corner.
                return true
            }
        })
    }
}
