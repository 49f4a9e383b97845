/*
 * Runs document-scan steps one at a time, in the order they were queued, and reports progress to
 * the UI through LiveData. process(), addReceiptSteps() and addInvoiceSteps() enqueue steps
 * through add(), which records each step in allSteps and in the blocking queue. run() is started
 * by startup() on a single-thread executor. It takes each step, starts it on its own thread and
 * waits on the step's latch before taking the next one. A null context passed to updateContext()
 * holds the loop before the next step starts, and progress is posted as State objects on the main
 * thread.
 */
package ch.abacus.docscan.pipeline

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log

import androidx.lifecycle.MutableLiveData

import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.invoice.StepExtractSparseLines
import ch.abacus.docscan.pipeline.invoice.StepExtractSparseStructure
import ch.abacus.docscan.pipeline.invoice.StepSparseExtractContacts
import ch.abacus.docscan.pipeline.invoice.StepTagInvoiceDates
import ch.abacus.docscan.pipeline.invoice.StepTagLines
import ch.abacus.docscan.pipeline.invoice.StepTagSparseTotals

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.jetbrains.anko.runOnUiThread

class Pipeline() : Runnable {
    /**
     * Set by run() when a step is taken from the queue, and still holds the finished step until
     * the next take.
     */
    var currentStep : BasePipelineStep? = null
    /**
     * Set by updateContext() when the context is null; run() checks it only before starting a
     * step, so a step already running keeps going.
     */
    var pauseRequested : Boolean = false
    /**
     * True while run() is holding a step back because of pauseRequested.
     */
    var paused : Boolean = false
    /**
     * Holds the steps not yet taken by run(); with capacity 50, add() blocks its caller once 50
     * steps are waiting.
     */
    private val blockingQueue = ArrayBlockingQueue<BasePipelineStep>(50)

    var executorService: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Holds the steps added but not yet finished, including the running one. It is a concurrent
     * set because add() and run() use it from different threads, and its emptiness marks the end
     * of all work.
     */
    val allSteps: MutableSet<BasePipelineStep> = CopyOnWriteArraySet()

    /**
     * Observed by the UI; the shown code sets it only through runOnUiThread, since LiveData
     * setValue must run on the main thread.
     */
    val currentState: MutableLiveData<Pipeline.State> by lazy {
        MutableLiveData<Pipeline.State>()
    }

    /**
     * Steps run only after this is called; run() loops without returning, so it occupies the
     * executor's single thread.
     */
    fun startup(){
        executorService.submit(this)
    }

    /**
     * ExecutorService.shutdown() refuses new tasks but does not interrupt the loop already running
     * in run().
     */
    fun shutdown() {
        executorService.shutdown()
    }

    /**
     * Null pauses the loop before its next step and makes each pending step's context getter wait;
     * a non-null context resumes both.
     */
    fun updateContext(context: Context?){

        pauseRequested = (context == null)

        allSteps.forEach { step -> step.updateContext(context)}
    }

    fun hasSteps(): Boolean {
        return allSteps.size > 0
    }

    /**
     * Linking the step to this pipeline makes its pipeline getter return this instance instead of
     * looking one up through the activity.
     */
    fun add(basePipelineStep: BasePipelineStep) {
        try {
            basePipelineStep.runningPipeline = this
            this.allSteps.add(basePipelineStep)
            this.blockingQueue.put(basePipelineStep)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * Each pass has its own try, so an exception in one pass is printed and the loop moves on to
     * the next queued step.
     */
    override fun run() {
        try {
            while (true) {
                try {
                    currentStep = blockingQueue.take()
                    Log.d("Pipeline", currentStep.toString())
                    // Reading context here waits while the step's context is null, and the cast
                    // expects that context to be an Activity.
                    updateState(currentStep!!, currentStep!!.context as Activity, currentStep!!.scanPage)
                    while (pauseRequested){
                        paused = true
                        Thread.sleep(100)
                    }
                    paused = false
                    val step = currentStep as BasePipelineStep
                    // Each step gets a fresh thread named after its class; this thread only waits
                    // on the step's latch, so no two steps overlap.
                    val thread = Thread (step);
                    thread.name =  step.javaClass.simpleName
                    thread.start()
                    // Waits in 30000-second slices until the step calls completed() or failed().
                    while (currentStep!!.lock.count != 0L) {
                        currentStep!!.lock.await(30000, TimeUnit.SECONDS);
                        currentStep!!.paused
                    }
                    val scanPage = step.scanPage
                    // The step is removed only after its latch opens, so hasSteps() stays true
                    // while it runs.
                    allSteps.remove(step)

                    // Once the last added step ends, an inactive state with completion 100 is
                    // published for that step's page.
                    if (allSteps.size == 0){
                        updateState(null, currentStep!!.context as Activity, scanPage)
                    }

                } catch (e: Exception) {
                    System.out.print("exception " + e.stackTrace.toString())
                }

            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }


    /**
     * Snapshot for the UI: active is false once all steps have ended, and completion is a
     * percentage.
     */
    data class State(var active: Boolean, var currentStepName: String, var completion: Int, var scanPage: ScanPage)

    /**
     * Divisor for the progress percentage; before any step list sets it, 3 waiting steps give 100
     * - 300/100 = 97.
     */
    private var stepsToComplete = 100 // Will be updated by addReceiptSteps()

    /**
     * A null step means all work is done.
     */
    private fun updateState(step: BasePipelineStep?, activity: Activity, scanPage: ScanPage) {
        if (step == null) {
            activity.runOnUiThread( { currentState.value= State(false, "", 100, scanPage) })

            return
        }
        // Example: a receipt page with processResult queues 12 steps, so stepsToComplete is 12;
        // when StepExtractWords is taken, 10 remain, giving 100 - 1000/12 = 100 - 83 = 17.
        val completion = if (step is StepExtractPerspective) 0 else 100 - (blockingQueue.size * 100 / stepsToComplete)
        // Maps the step's class to a display name; any step type not listed gets the generic name.
        val currentStepName = when (step) {
            is StepExtractPerspective -> "Extracting Perspective"
            is StepExtractWords -> "Extracting Words"
            is StepExtractLines -> "Extracting Lines"
            is StepTagLines -> "Tagging Lines"
            is StepExtractNGrams -> "Extracting NGrams"
            is StepTagKeywords -> "Tagging Keywords"
            is StepTagDates -> "Tagging Dates"
            is StepTagCountries -> "Tagging Countries"
            is StepTagTotals -> "Tagging Totals"
            is StepGenerateTagResults -> "Generating Tag Results"
            is StepGenerateScanResult -> "Generating Scan Results"
            is StepCompletion -> "Completing"
            is StepExtractSparseLines -> "Extracting Lines (Sparse)"
            is StepExtractSparseStructure -> "Extracting Structure (Sparse)"
            is StepSparseExtractContacts -> "Extracting Contacts (Sparse)"
            is StepDetectDocumentType -> "Detecting Document Type"
            is StepTagSparseTotals -> "Tagging Totals (Sparse)"
            is StepTagInvoiceDates -> "Tagging Invoice Dates"

            else -> "Other Pipeline Step"
        }

        activity.runOnUiThread( { currentState.value= State(true, currentStepName, completion, scanPage) })
    }

    /**
     * StepExtractPerspective is always queued first; the steps after it depend on the page's
     * document type and on allowedDocTypes.
     */
    fun process(scanPage: ScanPage, context: Context, sessionGuid: String, docType: DocumentType = DocumentType.unknown, allowedDocTypes: List<DocumentType> = listOf(DocumentType.receipt, DocumentType.invoice, DocumentType.other), processResult: Boolean = true) {

        context.runOnUiThread { currentState.value = State(true, "", 0, scanPage) }

        // A preset type that is not in allowedDocTypes is reset to unknown, so detection runs
        // instead; for example, invoice with allowedDocTypes [receipt] becomes unknown.
        if (scanPage.documentType == DocumentType.other && !allowedDocTypes.contains(DocumentType.other))
            scanPage.documentType = DocumentType.unknown
        else if (scanPage.documentType == DocumentType.invoice && !allowedDocTypes.contains(DocumentType.invoice))
            scanPage.documentType = DocumentType.unknown
        else if (scanPage.documentType == DocumentType.receipt && !allowedDocTypes.contains(DocumentType.receipt))
            scanPage.documentType = DocumentType.unknown

        add(StepExtractPerspective(scanPage, context, sessionGuid))
        // With no allowed types, only perspective extraction and completion are queued; any preset
        // type was already reset to unknown by the checks above.
        if (allowedDocTypes.isEmpty()) {
            add(StepCompletion(scanPage, context, sessionGuid))

        } else {
            add(StepExtractWords(scanPage, context, sessionGuid))

            // Invoice and receipt pages both get the receipt step list here, while unknown pages
            // are passed to StepDetectDocumentType along with allowedDocTypes and processResult.
            when (scanPage.documentType) {
                DocumentType.unknown -> { add(StepDetectDocumentType(scanPage, context, sessionGuid, allowedDocTypes, processResult))
                    stepsToComplete = blockingQueue.size + 9 // rough estimate of the steps still to be added
                }
                DocumentType.other -> {
                    add(StepCompletion(scanPage, context, sessionGuid))
                    // The queue size is read after queuing, so progress is measured against the
                    // steps still waiting at that moment.
                    stepsToComplete = blockingQueue.size
                }
                DocumentType.invoice -> addReceiptSteps(scanPage, context, sessionGuid, processResult)
                DocumentType.receipt -> addReceiptSteps(scanPage, context, sessionGuid, processResult)
            }

        }
    }

    /**
     * With processResult false, only StepCompletion is queued; otherwise nine analysis steps come
     * before it, in this fixed order.
     */
    fun addReceiptSteps(scanPage: ScanPage, context: Context, sessionGuid: String, processResult: Boolean = true) {

        if (processResult) {
            add(StepExtractLines(scanPage, context, sessionGuid))
            add(StepExtractNGrams(scanPage, context, sessionGuid))
            add(StepTagKeywords(scanPage, context, sessionGuid))
            add(StepTagLines(scanPage, context, sessionGuid))
            add(StepTagDates(scanPage, context, sessionGuid))
            add(StepTagCountries(scanPage, context, sessionGuid))
            add(StepTagTotals(scanPage, context, sessionGuid))
            add(StepGenerateTagResults(scanPage, context, sessionGuid))
            add(StepGenerateScanResult(scanPage, context, sessionGuid))
        }
        add(StepCompletion(scanPage, context, sessionGuid))
        stepsToComplete = blockingQueue.size
    }

    /**
     * Works like addReceiptSteps() but uses the sparse line, structure, contact, total and
     * invoice-date steps: eleven steps before StepCompletion when processResult is true.
     */
    fun addInvoiceSteps(scanPage: ScanPage, context: Context, sessionGuid: String, processResult: Boolean = true) {

        if (processResult) {
            add(StepExtractSparseLines(scanPage, context, sessionGuid))
            add(StepExtractNGrams(scanPage, context, sessionGuid))
            add(StepTagKeywords(scanPage, context, sessionGuid))
            add(StepTagLines(scanPage, context, sessionGuid))
            add(StepTagDates(scanPage, context, sessionGuid))
            add(StepExtractSparseStructure(scanPage, context, sessionGuid))
            add(StepSparseExtractContacts(scanPage, context, sessionGuid))
            add(StepTagSparseTotals(scanPage, context, sessionGuid))
            add(StepTagInvoiceDates(scanPage, context, sessionGuid))
            add(StepGenerateTagResults(scanPage, context, sessionGuid))
            add(StepGenerateScanResult(scanPage, context, sessionGuid))
        }
        add(StepCompletion(scanPage, context, sessionGuid))
        stepsToComplete = blockingQueue.size
    }

    /**
     * Runs the callback once on an AsyncTask background thread and returns no result.
     */
    private class BackgroundTask(val callback: () -> Unit) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void?): Void? {
            callback()
            return null
        }
    }

}
