/*
 * Checks what ZoomActivity shows for a stored page. The test builds a page whose perimeter covers
 * part of a generated receipt image and adds two words, with the amount tagged as due. It runs
 * StepCompletion off the main thread, as the pipeline's last step would, then opens the zoom
 * screen and checks the image's proportions and the OCR HTML loaded into the WebView.
 */
package ch.abacus.docscan.ux

import android.app.Application
import android.view.View
import android.webkit.WebView
import ch.abacus.docscan.R
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.payloads.Role
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.structure.ScanLine
import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.model.structure.ScanWord
import ch.abacus.docscan.pipeline.StepCompletion
import ch.abacus.docscan.ux.zoom.ZoomActivity
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import com.github.chrisbanes.photoview.PhotoView
import org.junit.After
import org.junit.Assert.assertEquals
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
class ZoomActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        stopKoin()
    }

    // The zoom shows the page cut to its perimeter, and the OCR view the recognised words with their tags
    @Test
    fun theCorrectedImageAndTheOcrHtmlAreShown() {
        val image = ScanTestSupport.receiptImage(context, listOf("TOTAL 12.50"), 200, 600)
        val (session, page) = ScanTestSupport.storedPage(
            image, listOf(CGPoint(20, 30), CGPoint(180, 30), CGPoint(180, 330), CGPoint(20, 330))
        )
        // the recognised words, the amount tagged as due, completed as the pipeline's last step does
        val total = ScanWord(frame = CGRect(CGPoint(20, 40), CGSize(60, 20)), text = "TOTAL")
        val amount = ScanWord(frame = CGRect(CGPoint(90, 40), CGSize(60, 20)), text = "12.50")
        val line = ScanLine(words = mutableListOf(total, amount))
        // The n-gram covers only the amount word, so the tag marks just 12.50 on the line.
        val nGram = ScanNGram(listOf(amount.guid), line, 10f)
        // The amountDue role is what adds the amountDue class to the tag's span in the HTML.
        nGram.tags.add(ScanTag(1f, ScanAmount(value = "12.50", currency = null), "12.50", nGram, amount.frame).apply { roles[Role.amountDue] = 0.9f })
        amount.ngrams.add(nGram)
        page.structure.words = mutableListOf(total, amount)
        page.structure.lines = mutableListOf(line)
        ScanTestSupport.background { StepCompletion(page, context, session).main() }

        val activity = Robolectric.buildActivity(ZoomActivity::class.java, ZoomActivity.createIntent(context, page.id)).setup().get()
        val imageView = activity.findViewById<PhotoView>(R.id.imageView)
        ScanTestSupport.waitFor { imageView.drawable != null }
        // 160 x 300 of the perimeter, not the 200 x 600 of the picture
        assertEquals(300f / 160f, imageView.drawable.intrinsicHeight.toFloat() / imageView.drawable.intrinsicWidth, 0.1f)

        activity.findViewById<View>(R.id.buttonOcr).performClick()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals(View.VISIBLE, webView.visibility)
        // Robolectric records the last loadDataWithBaseURL call, so its data and base URL can be
        // checked without rendering.
        val html = shadowOf(webView).lastLoadDataWithBaseURL
        assertEquals("https://appassets.androidplatform.net/assets/files/", html.baseUrl)
        // An untagged word is written as plain text followed by a space; a tagged word is wrapped
        // in a span whose class and title list the payload type and its roles.
        assertTrue(html.data, html.data.contains("<p>TOTAL <span class=\"tag amount amountDue\" title=\"amount amountDue\">12.50</span> </p>"))
    }
}
