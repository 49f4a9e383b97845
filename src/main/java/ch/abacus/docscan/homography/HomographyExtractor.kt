/*
 * Wraps the library loaded as "native", holding an opaque handle to a native extractor that is
 * created from a model file. setup copies the model from assets into app storage the first time
 * and creates the handle. The detection, text-rectangle, base-frame and annotation calls all pass
 * that handle, so they depend on setup having succeeded, and close releases it. A perimeter is a
 * native four-point object created by newPerimeter, filled or read by index 0 to 3, and freed by
 * deletePerimeter. Images cross the boundary as OpenCV Mat addresses, converted from and to
 * ARGB_8888 bitmaps.
 */
package ch.abacus.docscan.homography

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.min
import org.opencv.android.Utils
import org.opencv.core.Mat

class HomographyExtractor(val context: Context) {
    /**
     * Native extractor handle. It stays -1 until setup gets a model path, and every native call
     * below receives it as it is.
     */
    private var homographyExtract: Long = -1

    fun startedBaseFrame(): Boolean {
        return didStartBaseFrame(homographyExtract)
    }
    /**
     * Flattens each rect to x, y, width, height in that order, so the native side receives four
     * floats per rectangle; an empty list sends an empty array.
     */
    fun frameTextRectangles(textRectangles: List<CGRect>) {
        val rect = textRectangles.map {
            listOf(
                    it.origin.x,
                    it.origin.y,
                    it.size.width,
                    it.size.height
            )
        }.flatten().toFloatArray()
        sendFrameTextRectangles(homographyExtract, rect)
    }

    /**
     * Returns the path of model.dat under filesDir/files. The file is copied from the asset
     * files/model.dat in 1024-byte chunks only when it does not exist yet, and any IOException
     * yields null.
     */
    private fun getModel(): String? {
        val modelFile = File(context.filesDir.toString() + "/files/model.dat")
        if (modelFile.exists()) {
            return modelFile.path
        }

        val assets = context.assets
        try {
            val inputStream = assets.open("files/model.dat")

            modelFile.parentFile.mkdirs()
            modelFile.createNewFile()
            val outputStream = FileOutputStream(modelFile.path)

            var readBytes = 0
            var buffer = ByteArray(1024)
            while (readBytes != -1) {
                readBytes = inputStream.read(buffer)
                if (readBytes != -1) {
                    outputStream.write(buffer, 0, readBytes)
                }
            }

            inputStream.close()

            outputStream.flush()
            outputStream.close()
            return modelFile.path
        } catch (e: IOException) {
            return null
        }
    }

    /**
     * Creates the native extractor only when a model path is available; otherwise the handle keeps
     * its previous value.
     */
    fun setup() {
        val modelFilePath = getModel();
        if (modelFilePath == null) {
            return
        }
        homographyExtract = newHomographyExtract(modelFilePath)
    }

    /**
     * Warps the image to the quadrilateral given by exactly four points, which are handed to
     * native in list order. Any other point count returns null, and an exception at any step
     * returns the original image instead.
     */
    fun correctPerspective(image: Bitmap, perimeter: List<CGPoint>): Bitmap? {
        try {
            if (perimeter.size != 4) {
                return null
            }

            val jniPerimeter = newPerimeter()

            for (i in 0..3) {
                setPoint(jniPerimeter, i.toLong(), perimeter[i].x, perimeter[i].y)
            }

            val matImage = bitmapToMat(image)
            val dst = Mat()

            perspective(matImage.nativeObjAddr, dst.nativeObjAddr, jniPerimeter)

            deletePerimeter(jniPerimeter)

            // The output size comes from the warped Mat, not from the input bitmap.
            val bitmapDst = Bitmap.createBitmap(dst.cols(), dst.rows(), Bitmap.Config.ARGB_8888)

            Utils.matToBitmap(dst, bitmapDst)

            return bitmapDst
        } catch (e: Exception) {
        }

        return image
    }

    /**
     * Asks the native extractor to draw into a fresh Mat; a result with zero width or height is
     * logged and mapped to null.
     */
    fun getAnnotatedBitmap(): Bitmap? {
        val mat = Mat()
        getAnnotatedImage(homographyExtract, mat.nativeObjAddr)

        if (mat.width() > 0 && mat.height() > 0) {
            val bitmap = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888)
            Utils.matToBitmap(mat, bitmap)

            return bitmap
        } else {
            Log.d("jni", "Annotated bitmap 0 dimensions")
        }

        return null
    }

    private fun bitmapToMat(bmp: Bitmap): Mat {
        val mat = Mat()
        // Converting a mutable ARGB_8888 copy leaves the caller's bitmap untouched and gives
        // Utils.bitmapToMat a four-channel source, whatever the original config is.
        Utils.bitmapToMat(bmp.copy(Bitmap.Config.ARGB_8888, true), mat)
        return mat
    }

    private fun matToBitmap(mat: Mat): Bitmap {
        val bmp = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
        Utils.matToBitmap(mat, bmp)
        return bmp
    }

    /**
     * Detects the document corners on a copy scaled so that its longer side is at most 1000
     * pixels, and passes the scale factor to native along with that copy. The result goes to
     * completion as four points on success or as an empty list on failure.
     */
    fun homographyForBitmap(bitmap: Bitmap, completion: (List<CGPoint>) -> Unit) {
        val perimeter = mutableListOf<CGPoint>();

        val jniPerimeter = newPerimeter()

        // Example: a 4000x3000 bitmap gives 1000/4000 = 0.25 and a 1000x750 copy, while an image
        // whose longer side is at most 1000 pixels keeps the factor 1.
        val scaleDownFactor = min(1.0f, 1000.0f / max(bitmap.width, bitmap.height))

        val scaledBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * scaleDownFactor).toInt(),
                (bitmap.height * scaleDownFactor).toInt(),
                false
        );

        val matImage = bitmapToMat(scaledBitmap)
        // No text boxes are supplied, and discardVideo is passed as true.
        val boxes: FloatArray = floatArrayOf()
        val result = getHomographyForImage(homographyExtract, matImage.nativeObjAddr, jniPerimeter, scaleDownFactor, true, boxes)
        if (result) {
            for (i in 0..3) {
                perimeter.add(
                        CGPoint(
                                x = getXPoint(jniPerimeter, i.toLong()),
                                y = getYPoint(jniPerimeter, i.toLong())
                        )
                )
            }
        }

        completion(perimeter)
    }

    /**
     * Detects corners directly on a camera frame, given as YUV bytes with their row strides, size,
     * rotation and scale. It returns four points on success or an empty list otherwise, and frees
     * the native perimeter after reading it.
     */
    fun homographyForByteArray(byteArray: ByteArray, strides: IntArray, width: Int, height: Int, scale: Float, rotation: Int): List<CGPoint> {
        val perimeter = mutableListOf<CGPoint>()

        val jniPerimeter = newPerimeter()

        val result = getHomographyForYuv(homographyExtract, byteArray, strides, width, height, rotation, jniPerimeter, scale)
        if (result) {
            for (i in 0..3) {
                perimeter.add(
                        CGPoint(
                                x = getXPoint(jniPerimeter, i.toLong()),
                                y = getYPoint(jniPerimeter, i.toLong())
                        )
                )
            }
        }

        deletePerimeter(jniPerimeter)

        return perimeter
    }

    /**
     * Releases the native extractor created by setup.
     */
    fun close() {
        deleteHomographyExtract(homographyExtract)
    }

    private external fun getYPoint(perimeterPointer: Long, index: Long): Float
    private external fun getXPoint(perimeterPointer: Long, index: Long): Float
    private external fun getAnnotatedImage(homographyExtractor: Long, dstImage: Long)
    private external fun newHomographyExtract(path: String): Long
    private external fun deleteHomographyExtract(homographyExtractor: Long)
    private external fun getHomographyForImage(
            homographyExtractor: Long,
            mat: Long,
            perimeter: Long,
            scale: Float,
            discardVideo: Boolean,
            textBoxes: FloatArray
    ): Boolean

    private external fun sendFrameTextRectangles(homographyExtractor: Long, rectangles: FloatArray)

    private external fun didStartBaseFrame(homographyExtractor: Long): Boolean

    private external fun getHomographyForYuv(
            homographyExtractor: Long,
            yuvPointer: ByteArray,
            strides: IntArray,
            width: Int,
            height: Int,
            rotation: Int,
            perimeter: Long,
            scale: Float
    ): Boolean

    private external fun newPerimeter(): Long
    private external fun setPoint(perimeterPointer: Long, index: Long, xValue: Float, yValue: Float)

    private external fun deletePerimeter(perimeter: Long)

    private external fun perspective(image: Long, dst: Long, perimeter: Long)

    companion object {
        // Loads the 'native' library when the class is initialized.
        init {
            System.loadLibrary("native")
        }
    }
}
