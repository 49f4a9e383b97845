/*
 * Checks HomographyExtractor's corner finding on a receipt picture bundled as a test resource. The
 * corners are searched both from a Bitmap and from a rotated YUV camera frame with padded rows,
 * and the perspective correction must turn the page upright. setUp loads the same native libraries
 * as the app before setup. Each test compares the four corners returned against the same expected
 * pixel positions, within a tolerance.
 */
package ch.abacus.docscan.homography

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import ch.abacus.documentscanner.model.structure.CGPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomographyExtractorTest {
    private lateinit var extractor: HomographyExtractor

    @Before
    fun setUp() {
        // as DeepScanApplication.onCreate does
        System.loadLibrary("native")
        System.loadLibrary("opencv_java4")
        // no model.dat in the assets: setup leaves the native handle unset
        extractor = HomographyExtractor(RuntimeEnvironment.getApplication()).apply { setup() }
    }

    private fun receipt(): Bitmap {
        // The PNG is read from the test classpath, and !! fails with an NPE if the resource is
        // absent.
        val png = javaClass.getResourceAsStream("/ch/abacus/docscan/pipeline/receipt.png")!!.readBytes()
        return BitmapFactory.decodeByteArray(png, 0, png.size)
    }

    private fun perimeter(bitmap: Bitmap): List<CGPoint> {
        var perimeter: List<CGPoint>? = null
        // perimeter!! throws unless the callback has already run by the time homographyForBitmap
        // returns.
        extractor.homographyForBitmap(bitmap) { perimeter = it }
        return perimeter!!
    }

    private fun assertCorners(expected: List<Pair<Float, Float>>, actual: List<CGPoint>, tolerance: Float) {
        assertEquals(4, actual.size)
        // zip pairs corners by position, so the order TL, TR, BR, BL matters, and each coordinate
        // must lie within tolerance on its own.
        expected.zip(actual).forEach { (e, a) ->
            assertTrue("${e} vs (${a.x}, ${a.y})", Math.abs(e.first - a.x) <= tolerance && Math.abs(e.second - a.y) <= tolerance)
        }
    }

    @Test
    fun findsTheReceiptCornersAndWarpsThemUpright() {
        val bitmap = receipt()
        // the white paper's corners as MakeReceipt.java draws them, in the order TL, TR, BR, BL
        val corners = listOf(137f to 58f, 516f to 84f, 463f to 842f, 84f to 816f)
        val perimeter = perimeter(bitmap)
        assertCorners(corners, perimeter, 4f)

        val upright = extractor.correctPerspective(bitmap, perimeter)!!
        // These match the paper's edges. The top edge runs from (137,58) to (516,84): √(379² +
        // 26²) ≈ 380. The left edge runs from (137,58) to (84,816): √(53² + 758²) ≈ 760.
        assertEquals(380f, upright.width.toFloat(), 4f)
        assertEquals(760f, upright.height.toFloat(), 4f)
        // only paper is left: its corners are white, no table
        listOf(3 to 3, upright.width - 4 to 3, upright.width - 4 to upright.height - 4, 3 to upright.height - 4).forEach { (x, y) ->
            assertEquals(Color.WHITE, upright.getPixel(x, y))
        }

        // a bitmap over 1000 px is searched scaled down; the corners come back in its own pixels
        val large = Bitmap.createScaledBitmap(bitmap, 1200, 1800, false)
        // Doubling every expected coordinate treats the resource as 600×900, so both axes scale by
        // two; the tolerance doubles to 8 px along with them.
        assertCorners(corners.map { it.first * 2 to it.second * 2 }, perimeter(large), 8f)
    }

    @Test
    fun cameraFrameCornersComeInTheUprightFramesPixels() {
        val bitmap = receipt()
        val w = bitmap.width
        val h = bitmap.height
        // ARGB pixels row by row, where pixel (x, y) sits at index y·w + x.
        val pixels = IntArray(w * h).also { bitmap.getPixels(it, 0, w, 0, 0, w, h) }
        // the sensor's frame: the receipt turned a quarter to the left (rotation 90 turns it back),
        // rows padded to a stride, its luma plane followed by the chroma planes
        val stride = h + 16
        // The frame is h wide and w tall. With stride h + 16 it holds a luma plane of w rows plus
        // chroma planes half that size, stride·w·3/2 bytes in all. Every byte is preset to 128,
        // which leaves chroma neutral and the row padding mid-grey.
        val yuv = ByteArray(stride * w * 3 / 2) { 128.toByte() }
        for (fy in 0 until w) for (fx in 0 until h) {
            // Frame pixel (fx, fy) takes bitmap pixel (x = w−1−fy, y = fx). For example, frame row
            // 0 is the bitmap's rightmost column read top to bottom, which is the left quarter
            // turn that rotation 90 undoes.
            val c = pixels[fx * w + (w - 1 - fy)]
            // Luma uses the BT.601 weights 299, 587 and 114 per mille, with integer division.
            yuv[fy * stride + fx] = ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000).toByte()
        }
        // All three planes share one stride, and width h and height w describe the frame as
        // stored.
        val perimeter = extractor.homographyForByteArray(yuv, intArrayOf(stride, stride, stride), h, w, 0.35f, 90)
        // The expected corners are the bitmap test's own, so the result must be in the upright
        // picture's pixels, not the sensor frame's.
        assertCorners(listOf(137f to 58f, 516f to 84f, 463f to 842f, 84f to 816f), perimeter, 8f)
    }
}
