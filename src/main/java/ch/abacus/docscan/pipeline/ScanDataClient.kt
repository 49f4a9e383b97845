/*
 * Gives app code one entry point to stored scan sessions and pages, page rendering, rescanning and
 * remote document analysis. Repository reads run on one background looper thread, and their
 * results are posted back to the main looper through fgHandler. Remote calls run in a
 * BackgroundTask, and their callbacks are switched to the UI thread. rescanPage drives the
 * client's own Pipeline and tears it down once its progress LiveData reports it is no longer
 * active.
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.session.ScanSession
import ch.abacus.docscan.shallowdb.SDResolvedDocument
import ch.abacus.docscan.shallowdb.ShallowDbClient
import ch.abacus.docscan.util.ThumbnailStore
import ch.abacus.docscan.util.bitmap

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

import org.jetbrains.anko.runOnUiThread
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Client for data layer
 */
class ScanDataClient(
    val context: Context
): KoinComponent {
    /**
     * Resolved lazily through Koin on first use, so the first access needs a started Koin
     * container.
     */
    internal val scanPageRepository: ScanPageRepository by inject()
    private val homographyExtractor: HomographyExtractor by inject()

    /**
     * Each client owns one Pipeline, which rescanPage starts and shuts down around every run.
     */
    private val pipeline = Pipeline()

    /**
     * One background thread is shared by all clients, so creating a client starts no thread.
     */
    private val bgHandler = sharedBgHandler

    /**
     * Callbacks from the background reads go through this handler, so they run on the main thread
     * unless it is replaced.
     */
    internal var fgHandler = Handler(context.mainLooper)

    /**
     * Unlike the other with* methods, this reads the repository on the caller's thread and calls
     * back before returning.
     */
    fun withAllSessions(callback: (List<ScanSession>) -> Unit) {
        callback(scanPageRepository.getSessions())
    }

    fun withSession(
        sessionId: String,
        callback: (session: ScanSession?, pages: List<ScanPage>) -> Unit
    ) {
        // Requests queue on the single shared looper, so reads from all clients run one at a time
        // in the order posted.
        bgHandler.post {
            val session = scanPageRepository.getSession(sessionId)
            val pages = scanPageRepository.getScanPages(sessionId)
            fgHandler.post {
                callback(session, pages)
            }
        }
    }

    fun withScanPage(scanPageGuid: String, callback: (ScanPage?) -> Unit) {
        bgHandler.post {
            val scanPage = scanPageRepository.getScanPage(scanPageGuid)
            fgHandler.post {
                callback(scanPage)
            }
        }
    }

    fun withScanPageId(scanPageGuid: String, callback: (id: String?) -> Unit) {
        bgHandler.post {
            val scanPage = scanPageRepository.getScanPage(scanPageGuid)
            fgHandler.post {
                // Passes null when no page matches the guid.
                callback(scanPage?.id)
            }
        }
    }

    fun getSessionsLiveData(): LiveData<List<ScanSession>> = scanPageRepository.getSessionsLiveData()
    /**
     * May return null instead of a LiveData, so callers must check before observing.
     */
    fun getScanPageLiveData(scanPageGuid: String): LiveData<ScanPage?>? = scanPageRepository.getScanPageLiveData(scanPageGuid)
    fun getPagesForSessionLiveData(sessionGuid: String): LiveData<List<ScanPage>>? = scanPageRepository.getScanPagesForSessionLiveData(sessionGuid)

    /**
     * renders the image in the given page into the given image-view.
     */
    fun renderScanPageImage(scanPage: ScanPage, imageView: ImageView, preferThumbnail: Boolean = false) {
        val qrCode = scanPage.qrCode
        val esrCode = scanPage.esrCode
        // Choice of source: a QR code wins over an ESR code, and the page image is used only when
        // neither is set.
        if (qrCode != null) {
            val encoder = BarcodeEncoder()
            // Encodes the QR text into a 512 by 512 pixel bitmap, which Glide then scales to fit
            // the view.
            val bitmap = encoder.encodeBitmap(qrCode, BarcodeFormat.QR_CODE, 512, 512)
            Glide.with(imageView)
                .load(bitmap)
                .fitCenter()
                .into(imageView)
        } else if (esrCode != null) {
            // If building the ESR image throws, the trace is printed and the view keeps its
            // previous content.
            try {
                Glide
                    .with(imageView)
                    .load(ScanEsrCode(esrCode)?.esrImage(context))
                    .fitCenter()
                    .into(imageView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            if(preferThumbnail) {
                val thumbnail = ThumbnailStore.thumbnail(scanPage, context)
                Glide.with(imageView)
                    .load(thumbnail)
                    .fitCenter()
                    .into(imageView)
            } else {
                // Holds the extractor's lock while the page bitmap is built from its perimeter, so
                // calls that lock the same instance do not use it at once.
                synchronized(homographyExtractor) {
                    val bitmap = scanPage.bitmap(context, homographyExtractor, scanPage.image?.perimeter)
                    // A null bitmap loads nothing, leaving the view unchanged.
                    if (bitmap != null) {
                        Glide.with(imageView)
                            .load(bitmap)
                            .fitCenter()
                            .into(imageView)
                    }
                }
            }
        }
    }

    fun rescanPage(
        sessionGuid: String,
        scanPage: ScanPage,
        activity: AppCompatActivity,
        callback: (progressPercent: Float, progressText: String, running: Boolean) -> Unit
    ) {
        // The pipeline must be started before process is called, and it is shut down only from the
        // observer below.
        pipeline.startup()
        pipeline.process(scanPage, activity, sessionGuid, scanPage.documentType)
        // The callback gets every progress update, including the final inactive one, before the
        // observer is removed.
        pipeline.currentState.observe(activity, Observer { progress ->
            callback(progress.completion.toFloat(), progress.currentStepName, progress.active)
            if (!progress.active) {
                // removeObservers drops every observer this activity owns on the pipeline state,
                // not only this one.
                pipeline.currentState.removeObservers(activity)
            }
            if (!progress.active) {
                pipeline.shutdown()
            }
        })
    }

    @Deprecated(message = "Function deprecated, use analyzeReceipt(scanSessionGuid:...", replaceWith = ReplaceWith("analyzeReceipt(scanSessionGuid: String, context:Context, endPoint: String, apiKey:String,  callback:(SDResolvedDocument?) -> Unit)", "java"))
    fun analyzeReceipt(scanPage: ScanPage, context:Context, endPoint: String, apiKey:String, callback:(SDResolvedDocument) -> Unit) {
        // This overload always throws, so callers must pass a session guid instead.
        throw Exception("Function deprecated, use analyzeReceipt(scanSessionGuid:...");
    }

    fun analyzeReceipt(scanSessionGuid: String, context:Context, endPoint: String, apiKey:String, callback:(SDResolvedDocument?) -> Unit) {
        BackgroundTask({
            ShallowDbClient().analyzeReceipt(scanSessionGuid, context, endPoint, apiKey) {
                // Switches to the UI thread of the context passed in, not the client's own
                // context, and the result may be null.
                context.runOnUiThread {
                    callback(it)
                }
            }
        }).execute()
    }

    @Deprecated(message = "Function deprecated, use analyzeInvoice(scanSessionGuid:...", replaceWith = ReplaceWith("analyzeInvoice(scanSessionGuid: String, context:Context, endPoint: String, apiKey:String,  callback:(SDResolvedDocument?) -> Unit)", "java"))
    fun analyzeInvoice(scanPages: List<ScanPage>, context:Context, endPoint: String, apiKey:String, callback:(SDResolvedDocument) -> Unit) {
        throw Exception("Function deprecated, use analyzeReceipt(scanSessionGuid:...");
    }

    fun analyzeInvoice(scanSessionGuid: String, context:Context, endPoint: String, apiKey:String, callback:(SDResolvedDocument?) -> Unit) {
        BackgroundTask(
            {
                ShallowDbClient().analyzeInvoice(scanSessionGuid, context, endPoint, apiKey) {
                    context.runOnUiThread {
                        callback(it)
                    }
                }
            }
        ).execute()
    }

    fun uploadZip(path: String, endPoint:String, apiKey: String, callback: (String) -> Unit) {
        BackgroundTask(
            {
                ShallowDbClient().uploadZip(path, endPoint, apiKey) {
                    context.runOnUiThread {
                        // A null upload result reaches the callback as "No Code", so the callback
                        // never gets null.
                        callback(it ?: "No Code")
                    }
                }
            }
        ).execute()
    }

    companion object {
        /**
         * Started once when the companion is first initialized, and never quit, so its one thread
         * serves every client for the life of the process.
         */
        private val sharedBgHandler = Handler(HandlerThread("HandlerThread").also { it.start() }.looper)
    }
}
