package ch.abacus.docscan.pipeline

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.ux.main.ScanActivity

import java.io.IOException
import java.util.concurrent.CountDownLatch

/**
 * A unit of pipeline work run on its own thread; the pipeline waits on lock until completed()
 * counts it down.
 */
open class BasePipelineStep (open val scanPage: ScanPage, context: Context,
                             open val sessionGuid: String) : Runnable {

    val structure: ScanStructure
        get() = scanPage.structure


    /**
     * Counted down by completed(), or by failed() when the step throws.
     */
    val lock = CountDownLatch(1)
    var paused = false
    private val mainHandler = Handler(Looper.getMainLooper())

    var _context : Context? = context

    // Waits until a context is available again
    val context : Context
        get() {
            // Blocks the calling thread, polling every 50 ms, until a non-null context is set
            // again.
            var con = _context;
            while (con == null) {
                Thread.sleep(50)
                con = _context
            }
            return con!!
        }


    fun updateContext(context: Context?) {
        _context = context
    }

    // The pipeline this step was added to; Pipeline.add sets it.
    var runningPipeline: Pipeline? = null

    val pipeline: Pipeline?
        get() {
            val context = this.context
            return runningPipeline ?: (context as? ScanActivity)?.viewModel?.pipeline
        }


    /**
     * Exceptions from main() are logged by failed(), which also releases the latch.
     */
    override fun run() {
        try {
            main()
        } catch (e: Exception) {
            failed(e)
        }
    }

    @Throws(IOException::class)
    open fun main() {
        Log.d("`BasePipelineStep", "Started: " + this.toString())
    }

    open fun completed() {
        lock.countDown()
        Log.d("BasePipelineStep", "Completed: " + this.toString())
    }

    fun failed(e: Exception) {
        e.printStackTrace()
        Log.d("BasePipelineStep", "Failed: " + this.toString())
        // A failed step ends like a completed one, so the pipeline goes on with the next step.
        lock.countDown()
    }

    fun pause() {
    }


}
