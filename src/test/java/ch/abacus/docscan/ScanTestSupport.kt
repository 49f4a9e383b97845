/*
 * Holds shared fixtures for the scanner's Robolectric tests. start brings up the native libraries
 * and Koin the way the app does. The image helpers draw QR codes and receipt pictures with AWT and
 * write them as PNGs. storedPage puts a recognised-looking page into Room, and waitFor pumps the
 * main looper until background work reports back. start must run before storedPage, which takes
 * ScanPageRepository from the global Koin context.
 */
package ch.abacus.docscan

import android.content.Context
import android.net.Uri
import android.os.Looper
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import ch.abacus.docscan.di.modules
import ch.abacus.docscan.ux.countrySelect.CountrySelectBottomDialog
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import ch.abacus.docscan.session.ScanSession
import ch.abacus.documentscanner.model.structure.CGPoint
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import java.util.Locale
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import org.junit.Assert.assertTrue
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.robolectric.Shadows.shadowOf

/** What the scanner's tests share: the app's start-up, images, pages in Room and waiting. */
object ScanTestSupport {

    /** A Swiss QR-bill payload (the example of the QR-bill specification, with structured addresses). */
    val qrBill = listOf(
        "SPC", "0200", "1", "CH4431999123000889012",
        "S", "Robert Schneider AG", "Rue du Lac", "1268", "2501", "Biel", "CH",
        "", "", "", "", "", "", "",
        "1949.75", "CHF",
        "S", "Pia-Maria Rutschmann-Schnyder", "Grosse Marktgasse", "28", "9400", "Rorschach", "CH",
        "QRR", "210000000003139471430009017", "Order of 15 June 2020", "EPD",
        "//S1/10/10201409/11/200701/20/140.000-53/30/106017086/31/200615/32/7.7/33/7.7:10"
    ).joinToString("\n")

    /** The payload as a QR code in a PNG file. */
    fun qrCodeImage(payload: String): File {
        // The UTF-8 hint makes non-ASCII characters in the payload be encoded as UTF-8 rather than
        // in the writer's default charset.
        val matrix = QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, 400, 400, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_INT_RGB)
        // Set bits become black and clear bits white, one pixel per matrix cell, so the PNG has
        // the matrix's size.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            image.setRGB(x, y, if (matrix[x, y]) 0x000000 else 0xFFFFFF)
        }
        // A temp file outside the app's files folder, returned as a plain File rather than a
        // content URI.
        val file = File.createTempFile("qrbill", ".png")
        ImageIO.write(image, "png", file)
        return file
    }

    /** As DeepScanApplication does: the native libraries, then the scanner's Koin modules. */
    fun start(context: Context) {
        resetFileProvider()
        // The libraries load in the app's order, native before opencv_java4. startKoin refuses to
        // run while a global Koin is already started, so it must be stopped between tests.
        System.loadLibrary("native")
        System.loadLibrary("opencv_java4")
        startKoin {
            androidContext(context)
            modules(modules)
        }
    }

    /** A receipt-like picture (black text on white) as a PNG in the app's files, as a content URI. */
    fun receiptImage(context: Context, lines: List<String>, width: Int = 360, height: Int = 720): Uri {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color.WHITE
        g.fillRect(0, 0, width, height)
        g.color = Color.BLACK
        g.font = Font(Font.MONOSPACED, Font.BOLD, 22)
        // Each baseline is 40 px below the previous one, starting at y = 60 with a 20 px left
        // margin. At the default 720 px height, 17 lines fit: the last baseline is 60 + 16·40 =
        // 700.
        lines.forEachIndexed { i, line -> g.drawString(line, 20, 60 + i * 40) }
        g.dispose()
        // nanoTime in the name keeps files from repeated calls within one test apart.
        val file = File(context.filesDir, "receipt-${System.nanoTime()}.png")
        ImageIO.write(image, "png", file)
        return contentUri(context, file)
    }

    /** FileProvider keeps the files folder of the first test's app in a static; each test's app has its own. */
    fun resetFileProvider() {
        // Reflection on FileProvider's private static cache: clearing it makes the next
        // getUriForFile resolve paths against the current test's Context.
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as HashMap<*, *>).clear()
    }

    /**
     * getUriForFile throws IllegalArgumentException if the file lies outside the paths configured
     * for this authority.
     */
    fun contentUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

    /** A session with one receipt page of the image as recognition leaves it (a country set), stored in Room. */
    fun storedPage(source: Uri, perimeter: List<CGPoint>): Pair<String, ScanPage> {
        // This needs start to have run first.
        val repository = GlobalContext.get().get<ScanPageRepository>()
        // A fresh guid per call keeps sessions from several calls or tests from colliding.
        val session = ScanSession().apply { guid = "session-${System.nanoTime()}" }
        val page = ScanPage().apply {
            sourceUri = source.toString()
            documentType = DocumentType.receipt
            processingComplete = true
            image = ScanImage().apply { this.perimeter = perimeter }
            metadata.localeCode = "_CH"
        }
        // The session is written first and then the page under its guid, both on the same worker,
        // so the page always finds its session.
        background {
            repository.insertOrUpdateSession(session)
            repository.insertScanPage(session.guid, page)
        }
        return session.guid to page
    }

    /** Room refuses the main thread: the block runs on another one. */
    fun <T> background(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    /** When recognition asks for the country the receipt doesn't give, Switzerland is chosen. */
    fun answerCountryQuestion(activity: AppCompatActivity) {
        // If the dialog isn't showing or has no view yet, nothing happens and the caller must try
        // again later.
        val dialog = activity.supportFragmentManager.findFragmentByTag("ActionBottomDialog") as? CountrySelectBottomDialog
        dialog?.view?.findViewById<ListView>(R.id.list_country)?.let { list ->
            val ch = (0 until list.count).first { list.getItemAtPosition(it) == Locale("", "CH").displayCountry }
            // With a null view, performItemClick still calls the list's item-click listener, with
            // position and id both set to the row index.
            list.performItemClick(null, ch, ch.toLong())
        }
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    fun waitFor(seconds: Int = 60, condition: () -> Boolean) {
        // The deadline is in wall-clock milliseconds, so the default 60 s gives end = now + 60000.
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition()) {
            // The deadline is checked only while the condition fails, so a condition true on the
            // first call passes even with seconds = 0.
            assertTrue("timed out", System.currentTimeMillis() < end)
            // Idling the main looper runs the callbacks that background threads have posted. The
            // sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
