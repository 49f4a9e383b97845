/*
 * Holds the state of one scan session and turns captures into stored scan pages. The constructor
 * reads the launch intent's flags, takes or creates a session GUID, and starts watching the newest
 * stored location and the session's pages. Gallery images go through open(), which runs the
 * pipeline and stores the page. QR and ESR results from the camera skip the pipeline and are
 * stored directly. Every page insert waits for sessionInserted, so a new session's row is written
 * before any of its pages. The spinner methods map document types to spinner positions and back,
 * using the allowsInvoices and allowsDocuments flags.
 */
package ch.abacus.docscan.ux.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import ch.abacus.docscan.R
import ch.abacus.docscan.gps.LocationEntity
import ch.abacus.docscan.model.ScanResultFromEsr
import ch.abacus.docscan.model.ScanResultFromQr
import ch.abacus.docscan.model.metadata.CaptureLocation
import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.pipeline.Pipeline.State
import ch.abacus.docscan.room.gps.LocationRepository
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.session.ScanSession
import ch.abacus.docscan.util.ThumbnailStore
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ScanActivityViewModel : ViewModel, KoinComponent {
    private val scanPageRepository: ScanPageRepository by inject()
    val pipeline: Pipeline by inject()
    /**
     * Falls back to ScanActivity.DEFAULT_PICKER_CAMERA when the intent has no picker extra.
     */
    val defaultPicker: Int
    val imagePath: String?
    val esrMode: Boolean
    val allowsInvoices: Boolean
    private val allowsDocuments: Boolean
    var deepBoxMode: Boolean
    var performAnalysisSteps: Boolean
    var currentScanPage: ScanPage? = null
    private val locationRepository: LocationRepository by inject()
    var sessionGuid: String
    private val locationLiveData: LiveData<LocationEntity>
    var scanPageLiveData: LiveData<List<ScanPage>>
    private var lastLocation: LiveData<LocationEntity>? = null
    /**
     * Ignores every value it gets; registering it keeps locationLiveData active, so
     * lastLocation.value stays current.
     */
    private val locationObserver = Observer<LocationEntity?> { }
    val pipelineState: LiveData<State>
    // The new session's insert; a page refers to its session, so pages are inserted after it
    private var sessionInserted: Job? = null
    /**
     * Keyed by scan page id; filled by onScanPageScanned and read back by getScanPages.
     */
    var scanStructures: MutableMap<String, ScanStructure> = mutableMapOf()

    constructor(intent: Intent) : super() {
        allowsDocuments = intent.getBooleanExtra("allows_documents", false)
        allowsInvoices = intent.getBooleanExtra("allows_invoices", false)
        esrMode = intent.getBooleanExtra("esr_mode", false)
        deepBoxMode = intent.getBooleanExtra("deep_box_mode", false)
        // Analysis runs until a DeepBox camera result asks for none (ScanActivity.handleDeepboxMode).
        performAnalysisSteps = true
        imagePath = intent.getStringExtra("image_path")
        defaultPicker = intent.getIntExtra(ScanActivity.ARG_DEFAULT_PICKER, ScanActivity.DEFAULT_PICKER_CAMERA)

        // An incoming "session_id" reuses that session. Otherwise a new GUID is made and the
        // session row is written in the background, so queries using sessionGuid can run before
        // that row exists; page inserts wait for it.
        sessionGuid = intent.getStringExtra("session_id") ?: run {
            ScanSession().apply {
                guid = UUID.randomUUID().toString()
            }.also { session ->
                sessionInserted = GlobalScope.launch {
                    scanPageRepository.insertOrUpdateSession(session)
                }
            }
        }.guid

        // Follows the first entry of the stored locations
        locationLiveData = locationRepository.getLocations().switchMap { locationEntities ->
            locationRepository
                .getLocation(locationEntities?.firstOrNull()?.id ?: 0)
        }
        // Kept observed while the view model lives, so scanPageMetaData finds its value.
        lastLocation = locationLiveData.also { it.observeForever(locationObserver) }

        // Throws if the repository returns null instead of a LiveData.
        scanPageLiveData = scanPageRepository.getScanPagesForSessionLiveData(sessionGuid)!!

        pipelineState = pipeline.currentState
    }

    /**
     * The spinner shows only when not in DeepBox mode, analysis is on, documents or invoices are
     * allowed, and the current page has neither an ESR nor a QR code. Example: allowsInvoices true
     * with a QR page gives false.
     */
    fun getSpinnerVisible(): Boolean =
        !(deepBoxMode || !performAnalysisSteps || !(allowsDocuments || allowsInvoices) || (currentScanPage?.esrCode != null) || (currentScanPage?.qrCode != null))


    /**
     * Changes the observed pages in place. A page whose id is not in scanStructures gets a new
     * empty ScanStructure, replacing whatever structure it had. Returns an empty list while the
     * LiveData has no value yet.
     */
    fun getScanPages(): List<ScanPage> {
        return scanPageLiveData.value?.apply {
            forEach {
                it.structure = scanStructures[it.id] ?: ScanStructure()
            }
        } ?: emptyList()
    }

    /**
     * The list is handed to the pipeline. Example: invoices allowed and documents not gives
     * receipt then invoice; with neither flag set the result is the same.
     */
    private fun getAllowedDocumentTypes(): List<DocumentType> {
        return when {
            deepBoxMode && !performAnalysisSteps -> emptyList()
            allowsDocuments && allowsInvoices -> listOf(DocumentType.invoice, DocumentType.receipt, DocumentType.other)
            allowsDocuments && !allowsInvoices -> listOf(DocumentType.receipt, DocumentType.other)
            !allowsDocuments && allowsInvoices -> listOf(DocumentType.receipt, DocumentType.invoice)
            !allowsDocuments && !allowsInvoices -> listOf(DocumentType.receipt, DocumentType.invoice)
            else -> emptyList()
        }
    }

    /**
     * The inner return leaves the whole function. Gives null when there is no current page, no
     * document type, or an unlisted type. Example: with invoices but no documents, other maps to
     * 0; without invoices, both invoice and other map to 1.
     */
    fun getSpinnerSelectedIndex(): Int? {
        return currentScanPage?.documentType?.let { documentType ->
            return if (allowsInvoices) {
                if (allowsDocuments) {
                    when (documentType) {
                        DocumentType.receipt -> 0
                        DocumentType.invoice -> 1
                        DocumentType.other -> 2
                        else -> null
                    }
                } else {
                    when (documentType) {
                        DocumentType.receipt -> 0
                        DocumentType.invoice -> 1
                        DocumentType.other -> 0
                        else -> null
                    }
                }
            } else {
                when (documentType) {
                    DocumentType.receipt -> 0
                    DocumentType.invoice -> 1
                    DocumentType.other -> 1
                    else -> null
                }
            }
        }
    }

    /**
     * Returns an array resource id for the spinner, chosen by the same two flags as
     * spinnerDocumentType.
     */
    fun getSpinnerItems(): Int {
        return if (allowsInvoices) {
            if (allowsDocuments) R.array.document_type_receipt_invoice_deepBox
            else R.array.document_type_receipt_invoice
        } else {
            R.array.document_type_receipt_deepBox
        }
    }

    /**
     * Turns a spinner position back into a type; any position past the listed ones falls to the
     * last branch. Example: without invoices, position 1 gives other; with invoices only, it gives
     * invoice.
     */
    fun spinnerDocumentType(position: Int): DocumentType {
        return if (allowsInvoices) {
            if (allowsDocuments) {
                when (position) {
                    0 -> DocumentType.receipt
                    1 -> DocumentType.invoice
                    else -> DocumentType.other
                }
            } else {
                when (position) {
                    0 -> DocumentType.receipt
                    else -> DocumentType.invoice
                }
            }
        } else {
            when (position) {
                0 -> DocumentType.receipt
                else -> DocumentType.other
            }
        }
    }

    /**
     * Runs on GlobalScope, so the delete continues even after the view model is cleared.
     */
    fun deleteSessionAndScanPages() {
        GlobalScope.launch {
            scanPageRepository.deleteSessionAndScanPages(sessionGuid)
        }
    }

    /**
     * Removing the observer ends the observeForever registration made in the constructor; without
     * it the location LiveData would keep this observer.
     */
    override fun onCleared() {
        super.onCleared()
        pipeline.shutdown()
        lastLocation?.removeObserver(locationObserver)
    }

    /**
     * The sessionGuid parameter shadows the property. The last argument is true only outside
     * DeepBox mode.
     */
    fun process(scanPage: ScanPage, context: ScanActivity, sessionGuid: String) =
        pipeline.process(
            scanPage,
            context,
            sessionGuid,
            scanPage.documentType,
            getAllowedDocumentTypes(),
            !deepBoxMode
        )

    /**
     * Resumes the paused current step and throws if there is none. A null country is written as
     * "_null" by the string template.
     */
    fun countryDialogDismissed(country: String?) {
        pipeline.currentStep!!.apply {
            scanPage.metadata.localeCode = "_$country"
            paused = false
            completed()
        }
    }

    /**
     * The page gets a fresh random id and keeps the picked URI as its source.
     */
    fun open(uri: Uri, context: ScanActivity) {
        val scanPage = ScanPage().apply {
            id = UUID.randomUUID().toString()
            sourceUri = uri.toString()
        }

        GlobalScope.launch {
            ThumbnailStore.storeThumbnailForScanPage(context, scanPage, null)
        }
        // Metadata is set before process() so the pipeline sees the capture date and location.
        scanPage.metadata = scanPageMetaData()
        process(scanPage, context, sessionGuid)
        // The insert waits for the session row, so it may finish after processing has begun.
        GlobalScope.launch {
            insertScanPage(this@ScanActivityViewModel, scanPage)
        }

        // Setting value rather than posting it means open must be called on the main thread.
        pipeline.currentState.value = State(true, "Initializing Scan", 0, scanPage)
    }

    /**
     * Keeps the structure so getScanPages can put it back on this page when it is reloaded from
     * the database.
     */
    fun onScanPageScanned(scanPage: ScanPage) {
        scanStructures[scanPage.id] = scanPage.structure
    }

    /**
     * Both extras may be present; each makes its own page, QR first and then ESR. If neither is
     * present, nothing happens.
     */
    fun handleCameraResult(data: Intent, context: Context) {
        var barcodePayload: String? = null
        var receiptPayload: String? = null

        if (data.hasExtra("BARCODE_DATA")) {
            barcodePayload = data.getStringExtra("BARCODE_DATA")
        }
        if (data.hasExtra("ESR_DATA")) {
            receiptPayload = data.getStringExtra("ESR_DATA")
        }

        barcodePayload?.let {
            addFromQrString(it, context)
        }

        receiptPayload?.let {
            addFromEsrString(it, context)
        }
    }

    /**
     * The page is stored without going through the pipeline. ScanResultFromQr gets the page
     * itself, after its id, metadata and code are set.
     */
    private fun addFromQrString(qrString: String, context: Context) {
        ScanPage().apply {
            id = UUID.randomUUID().toString()
            metadata = scanPageMetaData()
            this.qrCode = qrString
            scanResult = ScanResultFromQr(qrString, this, context)
        }.also {
            insertScanPage(this, it)
        }
    }

    /**
     * Same as addFromQrString, but for an ESR payload, stored in esrCode.
     */
    private fun addFromEsrString(esrString: String, context: Context) {
        ScanPage().apply {
            id = UUID.randomUUID().toString()
            metadata = scanPageMetaData()
            this.esrCode = esrString
            scanResult = ScanResultFromEsr(esrString, this, context)
        }.also {
            insertScanPage(this, it)
        }
    }

    /**
     * Uses the current time. The location is set only when the observed location has a value,
     * passing longitude before latitude.
     */
    private fun scanPageMetaData(): ScanPageMetaData {
        return ScanPageMetaData().apply {
            captureDate = Date()
            lastLocation?.value?.let {
                captureLocation = CaptureLocation(
                    it.longitude,
                    it.latitude
                )
            }
        }
    }

    /**
     * sessionInserted is null when the session came from the intent, so there is nothing to wait
     * for. For a new session, join waits until its row is written.
     */
    private fun insertScanPage(scanActivityViewModel: ScanActivityViewModel, scanPage: ScanPage) {
        GlobalScope.launch {
            scanActivityViewModel.sessionInserted?.join()
            scanActivityViewModel.scanPageRepository.insertScanPage(scanActivityViewModel.sessionGuid, scanPage)
        }
    }
}
