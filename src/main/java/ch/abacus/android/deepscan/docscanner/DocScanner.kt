/*
 * Wraps the document-scanning screens for a host Activity and turns finished scan sessions into a
 * single Callback report. A launcher method starts ScanActivity for a request code and usually
 * replaces the listener. The host must then pass its activity result to processDocScanResults.
 * That method stores the session id and loads the session's pages through ScanDataClient.
 * doAnalysis labels the document, picks a date and sends the first page's JSON to the listener.
 * The other methods render page images or write them as JPEG files under the files directory.
 */
package ch.abacus.android.deepscan.docscanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.esrImage
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.docscan.serialization.json
import ch.abacus.docscan.ux.main.ScanActivity
import ch.abacus.docscan.ux.zoom.ZoomActivity
import ch.abacus.docscan.util.ThumbnailStore
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import org.koin.core.component.KoinComponent
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Every method that launches an activity casts context to Activity, so the instance must be built
 * with an Activity context or those calls throw ClassCastException.
 */
class DocScanner(private val context: Context) : KoinComponent {

    /**
     * Receives one report per analysed session: docTypeId is one of invoice, unknown, other or
     * receipt, and rawJson is the first page serialized with json().
     */
    interface Callback {
        fun documentScanned(
            sessionId: String,
            docTypeId: String,
            rawJson: String,
            date: String?
        )
    }


    /**
     * Assigned only in processDocScanResults, just before analysis starts, and later read by
     * doAnalysis; reading it before any result has arrived throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionId: String
    /**
     * Replaced by each launcher that takes a callback; pickImageFromCamera and startESRScan leave
     * it alone, so their results reach whichever listener was set last, or none.
     */
    private var listener: Callback? = null

    /**
     * Displays a scanned page in a full-screen zoom view.
     *
     * @param pageId id of the scanned page
     */
    fun getReceiptDialog(pageId: String?){
        // A null page id opens nothing.
        if(pageId!=null){
            val intent = ZoomActivity.createIntent(context, pageId)
            (context as Activity).startActivity(intent)
            // Slides the new screen up and uses no exit animation for the current one.
            context.overridePendingTransition(R.anim.anim_slide_up,0)
        }

    }

    fun renderScanPageImage(scanPage: ScanPage, imageView: ImageView) {
        ScanDataClient(context).renderScanPageImage(scanPage, imageView)
    }

    /**
     * Collects the pages of a scan session as [ScannedDocumentItem]s and passes them to [results].
     *
     * @param sessionId id for the receipt session
     */
    fun getReceiptImages(
        sessionId: String,
        results: (ArrayList<ScannedDocumentItem>) -> Unit,
    ) {
        // Builds one item per page and hands the list to results only after the loop has counted
        // pageRest down to zero.
        val client = ScanDataClient(context)
        client.withSession(sessionId) { _, scanPages ->
            val returnedDocuments = ArrayList<ScannedDocumentItem>()
            // Counts down once per page, for example 3, 2, 1, 0, so results runs once per session
            // callback; an empty session starts at zero and yields an empty list.
            var pageRest = scanPages.size
            for(scanPage in scanPages){
                val scannedDocumentItem =  ScannedDocumentItem()

                scannedDocumentItem.sessionId = sessionId
                scannedDocumentItem.pageId = scanPage.id
                // The two flags only record whether the page carries a QR or ESR code; the code
                // values themselves stay on scanPage.
                scannedDocumentItem.qrCode = scanPage.qrCode != null
                scannedDocumentItem.esrCode = scanPage.esrCode != null
                scannedDocumentItem.scanPage = scanPage
                returnedDocuments.add(scannedDocumentItem)
                pageRest --
            }
            if(pageRest == 0){
                results(returnedDocuments)
            }
        }
    }

    /**
     * Starts camera scanning of a receipt document. Scan results are posted to [listener].
     */
    fun startScannerInDeepBoxMode(callback: Callback?) {
        listener = callback
        // Builds the same intent and request code as scanReceiptDocument: camera scanning that
        // allows invoices and documents, always in deep box mode.
        val intent = ScanActivity.createIntent(
            context,
            sessionId = null,
            allowsInvoices = true,
            allowsDocuments = true,
            deepBoxMode = true
        )
        (context as Activity).startActivityForResult(intent, DOCUMENT_SCAN)
        context.overridePendingTransition(R.anim.anim_slide_up, 0)
    }

    /**
     * Starts camera scanning of a receipt document. Scan results are posted to [listener].
     */
    fun scanReceiptDocument(callback: Callback?) {
        listener = callback
        // Identical to startScannerInDeepBoxMode; both results arrive as DOCUMENT_SCAN.
        val intent = ScanActivity.createIntent(
            context,
            sessionId = null,
            allowsInvoices = true,
            allowsDocuments = true,
            deepBoxMode = true)
        (context as Activity).startActivityForResult(intent, DOCUMENT_SCAN)
        context.overridePendingTransition(R.anim.anim_slide_up,0)
    }

    /**
     * Launches a gallery picker for a receipt image. Results are posted to [listener].
     */
    fun pickReceiptFromGallery(callback: Callback?, deepBoxAccountAvailable: Boolean) {
        listener = callback
        // Opens ScanActivity with the gallery picker first and deep box mode always on, no matter
        // what deepBoxAccountAvailable holds.
        val intent =  ScanActivity.createIntent(
            context,
            sessionId = null,
            defaultPicker = ScanActivity.DEFAULT_PICKER_GALLERY,
            allowsInvoices = true,
            allowsDocuments = true,
            deepBoxMode = true)
        (context as Activity).startActivityForResult(intent, GALLERY_PICK)
        context.overridePendingTransition(R.anim.anim_slide_up,0)
    }

    /**
     * Launches a camera image picker for a receipt image.
     */
    fun pickImageFromCamera(deepBoxAccountAvailable: Boolean) {
        // Leaves allowsInvoices and allowsDocuments unset, so ScanActivity's defaults apply; deep
        // box mode follows the account flag.
        val intent =  ScanActivity.createIntent(
            context,
            sessionId = null,
            defaultPicker = ScanActivity.DEFAULT_PICKER_CAMERA,
            deepBoxMode = deepBoxAccountAvailable)
        (context as Activity).startActivityForResult(intent, CAMERA_PICK)
        context.overridePendingTransition(R.anim.anim_slide_up,0)
    }

    /**
     * Launches an image picker for images from external apps. Results are posted to [listener].
     *
     * @param imagePath path of the external image
     */
    fun pickFromUrl(imagePath: String, deepBoxAccountAvailable: Boolean, callback: Callback?) {
        listener = callback


        // Gives ScanActivity an existing image path to process instead of a live capture.
        val intent =  ScanActivity.createIntent(
            context,
            sessionId = null,
            imagePath = imagePath,
            allowsInvoices = true,
            allowsDocuments = true,
            deepBoxMode = deepBoxAccountAvailable
        )
        (context as Activity).startActivityForResult(intent, URI_PICK)
        context.overridePendingTransition(R.anim.anim_slide_up,0)
    }

    fun startESRScan(deepBoxAccountAvailable: Boolean){
        // Opens the scanner directly in ESR mode but reports under DOCUMENT_SCAN, so
        // processDocScanResults treats it like a normal scan.
        val intent =  ScanActivity.createIntent(
            context,
            sessionId = null,
            startInESRMode = true,
            allowsInvoices = true,
            allowsDocuments = true,
            deepBoxMode = deepBoxAccountAvailable
        )
        (context as Activity).startActivityForResult(intent, DOCUMENT_SCAN)
        context.overridePendingTransition(R.anim.anim_slide_up,0)
    }

    /**
     * Processes the results of calls to startActivityForResult with the following request codes:
     * [DOCUMENT_SCAN], [GALLERY_PICK], [URI_PICK], [CAMERA_PICK]
     */
     fun processDocScanResults(requestCode: Int?, resultCode: Int?, data: Intent?) {
        // We only handle result OK (and provide data)
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        // Results from request codes other than the four launched here are ignored, which lets the
        // host forward every activity result.
        if (requestCode != DOCUMENT_SCAN && requestCode != GALLERY_PICK
            && requestCode != URI_PICK && requestCode != CAMERA_PICK) {
            return
        }

        // Read the scan session ID from the result.
        val scanSessionId = data.getStringExtra("session_id")
        if (scanSessionId != null) {
            // Must be stored before initiateAnalysis, because doAnalysis reports this.sessionId
            // and not the session guid.
            this.sessionId = scanSessionId
            initiateAnalysis()
        }
    }

    private fun initiateAnalysis() {
        val client = ScanDataClient(context)
        // A null session falls back to the stored id as guid; a session without pages never
        // reaches the listener.
        client.withSession(this.sessionId) { session, pages ->
            if (pages.isNotEmpty()) {
                doAnalysis(pages, session?.guid ?: sessionId)
            }
        }
    }

    /**
     * Analyze the scanned text, and extract relevant fields for DeepBox use
     */
    private fun doAnalysis(scanPages: List<ScanPage>, sessionGuid: String) {

        var docType: String
        // Only the first page's capture timestamp from this lookup is used, as the default date.
        val receiptContent = rawScanResult(scanPages.first(), sessionGuid)
        // Epoch milliseconds as text; when there is no timestamp, toString on the null value gives
        // the text "null".
        var dateResultTime = receiptContent.timestamp?.time.toString()


        // Any invoice page anywhere in the session makes the whole document an invoice.
        val invoiceResults = scanPages.filter {
            listOf(
                DocumentType.invoice
            )
                .contains(it.documentType)
        }
        if (invoiceResults.isNotEmpty()) {
            docType = "invoice"
            val invoicePages = scanPages.first {it.documentType == DocumentType.invoice }
            // Takes the matched text of the first "date" tag on the first invoice page.
            val dateFieldText = invoicePages.tagResults["date"]?.firstOrNull()?.payload?.matchedText
            try {
                if(dateFieldText != null){
                    // Expects day.month.four-digit-year with dots; a ParseException on other text
                    // lands in the catch and keeps the capture timestamp.
                    val simpleDate = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
                    val parsedDate = simpleDate.parse(dateFieldText)
                    if (parsedDate != null) {
                        dateResultTime = parsedDate.time.toString()
                    }
                }
                else{
                    dateResultTime = receiptContent.timestamp?.time.toString()
                }
            }catch (e: Exception){
                dateResultTime = receiptContent.timestamp?.time.toString()
                e.printStackTrace()
            }

            // Sends the first page's JSON even when the invoice page found above is a later page.
            listener?.documentScanned(sessionId, docType, scanPages.first().json(), dateResultTime)
        } else {
            // Reached only when no page is an invoice; an unknown or other page anywhere decides
            // this branch.
            val fallbackResults = scanPages.filter { listOf(DocumentType.unknown, DocumentType.other).contains(it.documentType) }
            if (fallbackResults.isNotEmpty()) {

                // The label comes from the first page alone, so a session whose first page is
                // neither unknown nor other still reports "other".
                docType =  if(scanPages.first().documentType == DocumentType.unknown){
                    "unknown"
                }else{
                    "other"
                }
                listener?.documentScanned(sessionId, docType, scanPages.first().json(), dateResultTime)
            } else {
                // Only a session without any invoice, unknown or other page is reported as a
                // receipt.
                docType = "receipt"
                listener?.documentScanned(sessionId, docType, scanPages.first().json(), dateResultTime)
            }
        }
    }

    /**
     * The coordinates are stringified, so a missing location becomes the text "null".
     */
    private fun rawScanResult(scanPage: ScanPage?, sessionId: String): LookupResultItem {

        var latitude: Double? = null
        var longitude: Double? = null
        if (scanPage != null){
            // Location is copied only when the metadata says the capture was taken on location.
            if(scanPage.metadata.receiptCapturedOnLocation){
                latitude = scanPage.metadata.captureLocation?.latitude
                longitude = scanPage.metadata.captureLocation?.longitude
            }
        }

        val scanResult = scanPage?.scanResult
        var esrDate: Date? = null
        var dateTime: Date? = null
        // One calendar starts at the current instant and is overwritten step by step, so fields
        // that are not set keep the current values.
        val calendar = Calendar.getInstance()
        var esrTime: Date? = null
        val resultDate: ScanResult.Date? = scanResult?.date;
        val resultTime: ScanResult.Time? = scanResult?.time;

        if (resultDate != null) {
            calendar[Calendar.YEAR] =  resultDate.year
            // The calendar counts months from zero, so a scanned month of 2 becomes 1.
            calendar[Calendar.MONTH] =  resultDate.month - 1 // month is zero based
            calendar[Calendar.DATE] =  resultDate.day
            // Holds the scanned day with the current time of day.
            esrDate = calendar.time
        }

        if (resultTime != null) {
            calendar[Calendar.HOUR_OF_DAY] =  resultTime.hours
            calendar[Calendar.MINUTE] =  resultTime.minutes
            calendar[Calendar.SECOND] =  0
            // With a scanned date this combines that date and the scanned time; without one it is
            // today's date at the scanned time.
            esrTime = calendar.time
        }

        // Re-applies the same fields the calendar already holds, so dateTime equals esrTime when
        // both parts exist and is null when there is no date.
        if (resultDate != null) {
            calendar[Calendar.YEAR] =  resultDate.year
            calendar[Calendar.MONTH] =  resultDate.month - 1 // month is zero based
            calendar[Calendar.DATE] =  resultDate.day
            if (resultTime != null) {
                calendar[Calendar.HOUR_OF_DAY] =  resultTime.hours
                calendar[Calendar.MINUTE] =  resultTime.minutes
                calendar[Calendar.SECOND] =  0

            }
            dateTime = calendar.time
        }

        val countryName: String?  = scanResult?.country
        // Currency of the scanned country, CHF when no country was recognized
        val currencyCode = if (!countryName.isNullOrBlank()) {
            // The country is used as an ISO region code, so "CH" gives "CHF" and "DE" gives "EUR";
            // an unknown region or one without a currency also gives CHF.
            try {
                // A region with no currency yields null from getInstance, and an invalid region
                // throws; both fall back to CHF.
                Currency.getInstance(Locale("", countryName))?.currencyCode ?: "CHF"
            } catch (e: IllegalArgumentException) {
                "CHF"
            }
        } else {
            "CHF"
        }
        // The country parameter receives areaAddress, while countryCode receives the raw country
        // value.
        val returnedResultItem = LookupResultItem(false, sessionId,
            name = scanResult?.name,
            address = scanResult?.streetAddress,
            zipCode = scanResult?.postCode,
            countryName = scanResult?.areaAddress,
            countryCode = scanResult?.country,
            vatCode = scanResult?.vatCode,
            guid = scanResult?.guid,
            amount = scanResult?.amount,
            currency = currencyCode,
            cardSuffix = scanResult?.cardSuffix,
            date = dateTime,
            otherDateTime = esrDate,
            times = esrTime,
            longitude = longitude.toString(),
            latitude = latitude.toString(),
            timestamp = scanPage?.metadata?.captureDate
            )
        return returnedResultItem
    }



    companion object: KoinComponent {
        /**
         * Matches any one character that is not an ASCII digit.
         */
        const val REGEX_NUM = "[^0-9]"
        /**
         * Distinct request codes from 2576 to 2579 that processDocScanResults accepts.
         */
        const val DOCUMENT_SCAN = 2576
        const val GALLERY_PICK = 2577
        const val URI_PICK = 2578
        const val CAMERA_PICK= 2579
        const val SCAN_STORAGE = "documents"

        fun getReceiptImageFilename(sessionId: String, index: Int, qr: String): String {
            // For example, session abc, index 2 and prefix qr_ give qr_abc-2.jpg.
            return "$qr$sessionId-$index.jpg"
        }

        fun getReceiptImageFile(context: Context, sessionId: String, index: Int): File {
            // mkdir creates a single level, which is enough because filesDir already exists.
            val dir = File(context.filesDir, SCAN_STORAGE)
            if (!dir.exists()) {
                dir.mkdir()
            }

            // Prefers the qr_-prefixed file when it exists and otherwise returns the plain name,
            // whether or not that file exists.
            return if (File(dir, getReceiptImageFilename(sessionId, index, "qr_")).exists()) {
                File(dir, getReceiptImageFilename(sessionId, index, "qr_"))

            } else {
                File(dir, getReceiptImageFilename(sessionId, index, ""))
            }
        }

    }


    fun getImage(scanPage: ScanPage):Bitmap?{
        val bitmap: Bitmap?

        if(scanPage.qrCode != null){
            val barcodeEncoder = BarcodeEncoder()
            // Encodes the QR payload as a new 512 by 512 bitmap rather than using the photographed
            // page.
            bitmap = barcodeEncoder.encodeBitmap(scanPage.qrCode, BarcodeFormat.QR_CODE, 512, 512)
        }else if(scanPage.esrCode != null){
            // The cast throws if esrCode holds a value that is not a String.
            val esrCode = ScanEsrCode(scanPage.esrCode as String)
            bitmap = esrCode?.let {
                it.esrImage(context)
            }
        }else{
            bitmap = ThumbnailStore.thumbnail(scanPage, context)
        }
        // Creates the storage directory as a side effect, although the bitmap is returned without
        // being written.
        val dir = File(context.filesDir, SCAN_STORAGE)
        if (!dir.exists()) {
            dir.mkdir()
        }
        return bitmap
    }

    /**
     * Returns the new file only when it was written now; a null page, a null name or an existing
     * file gives null.
     */
    fun saveScannedImage(imageFilename: String?, scanPage: ScanPage?): File?{

        if(scanPage != null){

            val bitmap: Bitmap?
            if(scanPage.qrCode != null){
                val barcodeEncoder = BarcodeEncoder()
                bitmap = barcodeEncoder.encodeBitmap(scanPage.qrCode, BarcodeFormat.QR_CODE, 512, 512)
            }else if(scanPage.esrCode != null){
                val esrCode = ScanEsrCode(scanPage.esrCode as String)
                bitmap = esrCode?.let {
                    it.esrImage(context)
                }
            }else{
                bitmap = ThumbnailStore.thumbnail(scanPage, context)
            }
            val bos = ByteArrayOutputStream()
            // Full-quality JPEG encoded in memory before any file is touched.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            val bitmapInByteArray = bos.toByteArray()
            val dir = File(context.filesDir, SCAN_STORAGE)
            if (!dir.exists()) {
                dir.mkdir()
            }

            if (imageFilename != null) {
                val newFile = File(dir, imageFilename)
                // Existing files are never overwritten.
                if(!newFile.exists()){
                    try {
                        newFile.writeBytes(bitmapInByteArray)
                    }catch (e: IOException){
                        // Write failures are logged and reported to the caller as null.
                        AbaLog.println("Error: "+e.message)
                        return null
                    }
                    return newFile
                }
            }
        }
        return null
    }


}
