/*
 * Round-trips a receipt through the query store and a local stub of the analysis server. A page
 * with a scan result and an amount tag is stored under a session, as the scan screen's confirm
 * does. ScanDataClient then sends that session's query to the stub and returns the resolved
 * document through a callback, and a debug zip for the page is uploaded to the same stub. Both
 * calls report asynchronously, so the test polls until each callback has set its value.
 */
package ch.abacus.docscan.shallowdb

import android.app.Application
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.pipeline.ScanDataClient
import ch.abacus.documentscanner.model.structure.CGRect
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.ShallowDbStub

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ShallowDbTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = ShallowDbStub("key")

    @After
    fun tearDown() = server.stop()

    // The receipt stored at confirm is analysed by the server, and a bug report uploaded to it
    @Test
    fun theStoredReceiptIsAnalysedAndABugReportUploaded() {
        val page = ScanPage().apply {
            documentType = DocumentType.receipt
            scanResult = ScanResult(guid = "r1", scanPageGuid = id, name = "Cafe Zentral", amount = "12.50",
                date = ScanResult.Date(2024, 3, 5), time = ScanResult.Time(14, 30), index = 0)
            tagResults = mutableMapOf("amount" to listOf(ScanTag(frame = CGRect.zero,
                payload = ScanAmount(value = "12.50", currency = "CHF"), probability = 1f, pixelsPerCharacter = 10f)))
        }
        // as ScanActivity's confirm does
        ShallowDbQueryStore.updateQueryForScanSession("session-1", listOf(page), context)

        val client = ScanDataClient(context)
        var document: SDResolvedDocument? = null
        client.analyzeReceipt("session-1", context, server.baseUrl, "key") { document = it }
        ScanTestSupport.waitFor { document != null }
        // The document keeps the page's id, which links the server's answer back to the page.
        assertEquals(page.id, document!!.id)
        assertEquals(SDDocumentType.receipt, document!!.type)
        assertEquals("12.50", document!!.amountInvoiced)
        assertEquals("CHF", document!!.invoiceCurrency)
        assertEquals("Cafe Zentral", document!!.vendor!!.name)
        // Formatting in UTC makes the check independent of the JVM's default zone; the stored date
        // and time come back as the same minute in UTC.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }
        assertEquals("2024-03-05 14:30", utc.format(document!!.invoiceDate!!))

        var status: String? = null
        val zip = SDDebugInfo(context, page, comment = "total misread").generateZipFile()
        client.uploadZip(zip, server.baseUrl, "key") { status = it }
        ScanTestSupport.waitFor { status != null }
        assertEquals("200", status)
        // The one upload the stub recorded holds just the comment file and the device description,
        // in that order.
        assertEquals(listOf("Comment.txt", "Device.json"), server.uploads.single())
    }
}
