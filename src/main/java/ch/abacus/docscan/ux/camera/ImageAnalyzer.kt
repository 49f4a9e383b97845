/*
 * Receives camera frames, copies their YUV planes into one byte array and passes it to a
 * homography extractor to find document bounds, which go to the registered perimeter listeners.
 * When image detection is on, the media image and a converted bitmap go to the image and bitmap
 * listeners. It also keeps a running frames-per-second estimate. When the extractor starts a base
 * frame, ML Kit text recognition runs on the frame and feeds word rectangles back to the
 * extractor, and the frame is closed only once that finishes. Each listener list is guarded by its
 * own monitor, and close() takes the same monitors.
 */
package ch.abacus.docscan.ux.camera

import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.util.Size
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.pipeline.cgRect
import ch.abacus.documentscanner.model.structure.CGPoint
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import java.util.ArrayDeque

/**
 * Receives the analyzed frame's size, its rotation in degrees and the bounds the extractor found,
 * which may be null.
 */
typealias PerimeterListener = (imageSize: Size, rotation: Int, imageBounds: List<CGPoint>?) -> Unit
typealias ImageListener = (image: Image, rotation: Int) -> Unit
typealias BitmapListener = (bitmap: Bitmap) -> Unit

class ImageAnalyzer(private val homographyExtractor: HomographyExtractor, val activity: CameraActivity) : ImageAnalysis.Analyzer {


    /**
     * Timestamps are trimmed while the deque holds this many, so at most seven recent frames enter
     * the rate.
     */
    private val frameRateWindow = 8
    private var lastAnalyzedTimestamp = 0L

    /**
     * Newest timestamp sits at the head and oldest at the tail; the constructor argument is only
     * an initial capacity.
     */
    private val frameTimestamps = ArrayDeque<Long>(5)

    private val perimeterListeners = ArrayList<PerimeterListener>()
    private val imageListeners = ArrayList<ImageListener>()
    private val bitmapListeners = ArrayList<BitmapListener>()

    var perimeterDetectionEnabled = true

    var imageDetectionEnabled = false

    /**
     * Stays -1 until a frame gets past the early return in analyze.
     */
    var framesPerSecond = -1.0
        private set
    
    var shouldDetectText = true

    override fun analyze(imageProxy: ImageProxy) {

        // Frames are dropped unless a perimeter listener exists, so image and bitmap listeners
        // registered alone never receive anything.
        if (perimeterListeners.isEmpty() || (!perimeterDetectionEnabled && !imageDetectionEnabled)) {
            imageProxy.close()
            return
        }

        val currentTime = System.currentTimeMillis()
        frameTimestamps.push(currentTime)

        while (frameTimestamps.size >= frameRateWindow) frameTimestamps.removeLast()
        val timestampFirst = frameTimestamps.peekFirst() ?: currentTime
        val timestampLast  = frameTimestamps.peekLast() ?: currentTime
        // Divides the span from oldest to newest timestamp by the number stored and turns it into
        // a rate: seven timestamps spanning 300 ms give 300 / 7 ≈ 42.9 ms, about 23.3 fps.
        framesPerSecond = 1.0 / ((timestampFirst - timestampLast) / frameTimestamps.size.coerceAtLeast(1).toDouble()) * 1000.0
        lastAnalyzedTimestamp = frameTimestamps.first

        // Set once the recognition task owns closing the proxy, so that finally does not close the
        // frame while recognition still reads it.
        var closeAfterRecognition = false
        try {
            val imageSize = Size(imageProxy.width, imageProxy.height)
            val rotation = imageProxy.imageInfo.rotationDegrees
            // Other formats or plane counts skip all processing, and the frame is just closed.
            if (imageProxy.format == ImageFormat.YUV_420_888 && imageProxy.planes.size == 3) {

                // Reads each plane buffer to its end and rewinds it, so later readers of these
                // buffers see the whole plane.
                val byteArray = imageProxy.bytes()

                if (perimeterDetectionEnabled) {
                    val rowStride = imageProxy.image?.planes?.first()?.rowStride
                    // Without a media image only the frame width is known, passed as a single stride
                    val rowStrides = if (rowStride == null) intArrayOf(imageProxy.width) else intArrayOf(rowStride, rowStride, rowStride)
                    // The extractor gets the raw frame bytes together with the rotation, and its
                    // result is what perimeter listeners receive.
                    val imageBounds = homographyExtractor.homographyForByteArray(byteArray, rowStrides, imageProxy.width, imageProxy.height, 0.35f, rotation)
                    homographyExtractor.getAnnotatedBitmap()


                    // Text recognition runs asynchronously; this frame stays open until it
                    // completes, and failure reports an empty list so the extractor
                    // still gets an answer.
                    if (homographyExtractor.startedBaseFrame()) {
                        val inputImage = inputImage(imageProxy.image!!, rotation)
                        val textRecognizer = TextRecognition.getClient()
                        textRecognizer.process(inputImage)
                            .addOnSuccessListener { visionText ->
                                val es = visionText.textBlocks.flatMap { it.lines }.flatMap { it.elements }
                                // Rectangles of every recognized element, taken in block, line and
                                // element order; elements without a bounding box are left out.
                                val rectangles = es.mapNotNull { it.boundingBox?.cgRect() }
                                homographyExtractor.frameTextRectangles(rectangles)
                            }
                            .addOnFailureListener { _ ->
                                homographyExtractor.frameTextRectangles(emptyList())
                            }
                            .addOnCompleteListener { imageProxy.close() }
                        closeAfterRecognition = true
                    }


                    // Uses the same monitor as close(), so the list cannot be cleared in the
                    // middle of this iteration.
                    synchronized(perimeterListeners) {
                        perimeterListeners.forEach { listener ->
                            listener(imageSize, rotation, imageBounds)
                        }
                    }
                }

                if (imageDetectionEnabled) {
                    synchronized(imageListeners) {
                        imageListeners.forEach { listener ->
                            listener(imageProxy.image!!, rotation)
                        }
                    }

                    synchronized(bitmapListeners) {
                        // A new converter is built for every frame that reaches this point.
                        val converter = ImageConverter(activity)
                        val bitmap = converter.convert(imageProxy.image!!, rotation)
                        bitmapListeners.forEach { listener ->
                            listener(bitmap)
                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // The frame is still closed in finally unless recognition has already taken it over.
            e.printStackTrace()
        } finally {
            if (!closeAfterRecognition) imageProxy.close()
        }
    }

    /**
     * Wraps the media image for ML Kit with the rotation in degrees that CameraX reported.
     */
    fun inputImage(image: Image, rotation: Int) = InputImage.fromMediaImage(image, rotation)

    fun addPerimeterListener(perimeterListener: PerimeterListener) {
        perimeterListeners.add(perimeterListener)
    }
    fun addImageListener(imageListener: ImageListener) {
        imageListeners.add(imageListener)
    }
    fun addBitmapListener(bitmapListener: BitmapListener) {
        bitmapListeners.add(bitmapListener)
    }

    /**
     * Once the perimeter list is empty, analyze closes every later frame immediately.
     */
    fun close() {
        synchronized(imageListeners) {
            imageListeners.clear()
        }
        synchronized(perimeterListeners) {
            perimeterListeners.clear()
        }
    }


}

/**
 * Concatenates the remaining bytes of the Y, U and V planes in that order. Each size is whatever
 * the buffer has left, including any row padding it holds, so the array is not a tightly packed
 * image.
 */
private fun ImageProxy.bytes(): ByteArray {
    val yPlane = planes[0]
    val uPlane = planes[1]
    val vPlane = planes[2]
    val ySize = yPlane.buffer.remaining()
    val uSize = uPlane.buffer.remaining()
    val vSize = vPlane.buffer.remaining()
    val byteArray = ByteArray(ySize + uSize + vSize)
    yPlane.buffer.get(byteArray, 0, ySize)
    uPlane.buffer.get(byteArray, ySize, uSize)
    vPlane.buffer.get(byteArray, ySize + uSize, vSize)
    yPlane.buffer.rewind()
    uPlane.buffer.rewind()
    vPlane.buffer.rewind()
    return byteArray
}
