/*
 * Runs the whole pipeline, taken from the dependency container, on images served through
 * Robolectric's content resolver, and checks the page it fills in. Each test registers a content
 * URI, processes a page pointing at it, waits until the page is complete and the pipeline state is
 * inactive, and shuts the pipeline down. It then asserts on the perimeter, words, keyword tags and
 * scan result. setUp starts the container through ScanTestSupport; tearDown stops Koin and
 * restores the default time zone, both process-wide, so one test's setup does not carry into the
 * next.
 */
package ch.abacus.docscan.pipeline

import android.app.Activity
import android.app.Application
import android.net.Uri
import ch.abacus.docscan.ScanTestSupport
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanPage
import java.util.TimeZone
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PipelineTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The default zone is saved here because the receipt test changes it for the whole JVM.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun setUp() = ScanTestSupport.start(context)

    @After
    fun tearDown() {
        TimeZone.setDefault(zone)
        stopKoin()
    }

    // A photo of a receipt on a table: the paper's corners, its words (OCR), keywords (Symspell) and date
    @Test
    fun receiptPhotoGivesPerimeterWordsAndKeywords() {
        // a device west of the receipt's zone (Europe/Zurich)
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // the photo as the gallery hands it over: a content URI
        val photo = Uri.parse("content://ch.abacus.docscan.test/receipt.png")
        // The supplier is called on each open, so every step that reads the URI gets a fresh
        // stream of the bundled PNG.
        shadowOf(context.contentResolver).registerInputStreamSupplier(photo) {
            javaClass.getResourceAsStream("/ch/abacus/docscan/pipeline/receipt.png")
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = ScanPage().apply { sourceUri = photo.toString() }
        val pipeline = GlobalContext.get().get<Pipeline>()

        pipeline.process(page, activity, "session-1")
        ScanTestSupport.waitFor(120) { page.processingComplete && pipeline.currentState.value?.active == false }
        pipeline.shutdown()

        // the paper's corners as MakeReceipt.java draws them, TL, TR, BR, BL
        val corners = listOf(137f to 58f, 516f to 84f, 463f to 842f, 84f to 816f)
        val perimeter = page.image!!.perimeter!!
        assertEquals(4, perimeter.size)
        // Expected and found corners are paired in order, so a perimeter that starts at the wrong
        // corner fails even if the points are right; each coordinate may be off by up to 4 pixels.
        corners.zip(perimeter).forEach { (e, p) ->
            assertTrue("$e vs (${p.x}, ${p.y})", Math.abs(e.first - p.x) <= 4 && Math.abs(e.second - p.y) <= 4)
        }
        // words read from the receipt warped upright
        val words = page.structure.words.map { it.text }
        assertTrue(words.toString(), words.containsAll(listOf("Total", "CHF", "5.45", "MWST", "0.13")))
        // plz.db's keywords matched through Symspell
        val keywords = page.structure.words.flatMap { it.tags }.map { it.payload }.filterIsInstance<ScanKeyword>().map { it.keyword }
        // The keywords are the dictionary's upper-case forms, so the word read as Total shows up
        // here as TOTAL.
        assertTrue(keywords.toString(), keywords.containsAll(listOf("TOTAL", "MWST")))
        // the printed day, 12.03.2024
        assertEquals(ScanResult.Date(2024, 3, 12), page.scanResult!!.date)
    }

    // no document found in the picture: the page's outline is the whole picture
    @Test
    fun noDocumentFoundOutlinesTheWholePicture() {
        val blank = Uri.parse("content://ch.abacus.docscan.test/blank.png")
        val png = java.io.ByteArrayOutputStream().also {
            // A newly made 300 by 400 RGB image is all black, so it has no edges to find a
            // document by.
            javax.imageio.ImageIO.write(java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
        }.toByteArray()
        shadowOf(context.contentResolver).registerInputStreamSupplier(blank) { png.inputStream() }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = ScanPage().apply { sourceUri = blank.toString() }
        val pipeline = GlobalContext.get().get<Pipeline>()

        pipeline.process(page, activity, "session-2")
        ScanTestSupport.waitFor(120) { page.processingComplete && pipeline.currentState.value?.active == false }
        pipeline.shutdown()

        // The fallback outline covers the picture's full size, clockwise from the top left, in the
        // same corner order as a detected perimeter.
        assertEquals(listOf(0f to 0f, 300f to 0f, 300f to 400f, 0f to 400f), page.image!!.perimeter!!.map { it.x to it.y })
    }
}
