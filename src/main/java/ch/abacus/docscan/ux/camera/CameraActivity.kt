/*
 * Runs the camera screen. On start it binds a CameraX preview, still capture and frame analysis to
 * the back camera, or uses FileCamera when the device has no camera or binding fails. Analysed
 * frames feed the document outline overlay and, when ESR/QR reading is enabled, readCodes.
 * readCodes decodes a QR-bill with ZXing, or an ESR line with ML Kit text recognition inside the
 * ESR window. A found code sets codeFound and opens its dialog, whose answer either resumes
 * reading or stores the code and calls capture. capture writes a JPEG under filesDir/captures, and
 * returnCapture sends back its content URI with any stored code and finishes.
 */
package ch.abacus.docscan.ux.camera

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import ch.abacus.docscan.R
import ch.abacus.docscan.homography.HomographyExtractor
import ch.abacus.docscan.model.ScanEsrCode
import ch.abacus.docscan.model.ScanQRCode
import ch.abacus.docscan.model.structure.ScanQRCode
import ch.abacus.documentscanner.model.structure.CGSize
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.File
import java.util.UUID
import java.util.concurrent.Executors
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The scanner's camera screen: a preview with the live document outline (DOCUMENT), a plain
 * picture (PHOTO, chosen with the mode selector in DeepBox mode) or the reading of a Swiss QR-bill
 * or an ESR line (ESR). The picture goes back to the scan screen as CAPTURE_DATA (a content URI),
 * with BARCODE_DATA or ESR_DATA when a code was confirmed in its dialog. Result code 1 asks for
 * the gallery instead. Where CameraX can't bind a camera, FileCamera supplies the picture.
 */
class CameraActivity : AppCompatActivity(), KoinComponent,
    QrCodeBottomDialog.QrCodeDialogListener, EsrCodeBottomDialog.EsrCodeDialogListener {

    /**
     * What the screen takes; value is what the ARG_MODE extra carries.
     */
    enum class Mode(val value: Int) {
        DOCUMENT(0),
        ESR(1),
        PHOTO(2);

        companion object {
            /**
             * Returns null for a value no mode carries, so each caller picks its own default, as
             * onCreate does with DOCUMENT.
             */
            operator fun invoke(value: Int) = values().firstOrNull { it.value == value }
        }
    }

    companion object {
        const val TAG = "CameraActivity"
        const val ARG_MODE = "ARG_MODE"
        const val ARG_MODE_SELECTOR_ENABLED = "ARG_MODE_SELECTOR_ENABLED"
        const val ARG_ESR_QR_ENABLED = "esr_qr_enabled"
        const val ARG_NUMBER_OF_IMAGES = "NUMBER_OF_IMAGES"

        const val CAPTURE_DATA = "CAPTURE_DATA"
        const val BARCODE_DATA = "BARCODE_DATA"
        const val ESR_DATA = "ESR_DATA"
        const val DEEPBOX_MODE_NO_ANALYSIS = "DEEPBOX_MODE_NO_ANALYSIS"

        // Result code that asks the scan screen for the gallery
        const val RESULT_GALLERY = 1
    }

    private val homographyExtractor: HomographyExtractor by inject()

    private lateinit var mode: Mode
    private var esrQrEnabled = false

    private lateinit var previewView: PreviewView
    private lateinit var stillImage: ImageView
    private lateinit var polygonOverlay: PolygonOverlayView
    private lateinit var esrOverlay: EsrOverlayView

    private var imageCapture: ImageCapture? = null
    private var imageAnalyzer: ImageAnalyzer? = null
    private var fileCamera: FileCamera? = null
    /**
     * A single thread runs the CameraX analyzer and the file camera's code reading; onDestroy
     * shuts it down.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * Lazy, so the ML Kit recognizer is created only when it is first used.
     */
    private val textRecognizer by lazy { TextRecognition.getClient() }

    /**
     * Set when a dialog confirms a code, and added to the result by returnCapture.
     */
    private var barcodeData: String? = null
    private var esrData: String? = null

    // Set while a code's dialog is open, so further frames are not read
    @Volatile
    private var codeFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        // An ARG_MODE value that no mode carries falls back to DOCUMENT.
        mode = Mode(intent.getIntExtra(ARG_MODE, Mode.DOCUMENT.value)) ?: Mode.DOCUMENT
        esrQrEnabled = intent.getBooleanExtra(ARG_ESR_QR_ENABLED, false)

        previewView = findViewById(R.id.previewView)
        stillImage = findViewById(R.id.stillImage)
        polygonOverlay = findViewById(R.id.polygonOverlay)
        esrOverlay = findViewById(R.id.esrOverlay)
        // While the ESR window's width is 0, readCodes reads the whole frame instead of a cutout.
        esrOverlay.visibility = if (mode == Mode.ESR) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the outline overlay's place in the layout when
        // switching between document and photo.
        polygonOverlay.visibility = if (mode == Mode.DOCUMENT) View.VISIBLE else View.INVISIBLE

        val modeSelector = findViewById<ViewPager>(R.id.modeSelector)
        // The selector appears only when the extra asks for it and the mode is not ESR, so ESR
        // can't be reached or left through it.
        if (intent.getBooleanExtra(ARG_MODE_SELECTOR_ENABLED, false) && mode != Mode.ESR) {
            val adapter = ModeSelectorAdapter(supportFragmentManager, modeSelector)
            // Page 0 is "document", page 1 "photo"
            adapter.selectedElement = if (mode == Mode.PHOTO) 1 else 0
            modeSelector.adapter = adapter
            modeSelector.currentItem = adapter.selectedElement
            modeSelector.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    adapter.selectedElement = position
                    adapter.notifyDataSetChanged()
                    // Any page other than 1 maps to DOCUMENT.
                    selectMode(if (position == 1) Mode.PHOTO else Mode.DOCUMENT)
                }
            })
        } else {
            modeSelector.visibility = View.GONE
        }

        // The number of pages the scan already holds
        val numberOfImages = intent.getIntExtra(ARG_NUMBER_OF_IMAGES, 0)
        findViewById<TextView>(R.id.textImageCount).apply {
            text = numberOfImages.toString()
            // A count of 0 hides the badge.
            visibility = if (numberOfImages > 0) View.VISIBLE else View.INVISIBLE
        }

        findViewById<ProgressButton>(R.id.buttonCapture).setOnClickListener { capture() }
        findViewById<ImageButton>(R.id.buttonGallery).setOnClickListener {
            // An empty intent: no capture data goes back with the gallery request.
            setResult(RESULT_GALLERY, Intent())
            finish()
        }

        startCamera()
    }

    override fun onDestroy() {
        imageAnalyzer?.close()
        // shutdown lets queued tasks finish but accepts no new ones.
        analysisExecutor.shutdown()
        if (mode == Mode.ESR) {
            // Because the recognizer is lazy, touching it outside ESR mode would create it only to
            // close it.
            textRecognizer.close()
        }
        super.onDestroy()
    }

    private fun selectMode(newMode: Mode) {
        mode = newMode
        polygonOverlay.visibility = if (mode == Mode.DOCUMENT) View.VISIBLE else View.INVISIBLE
        // Null before the camera is bound; bindCamera then reads mode itself.
        imageAnalyzer?.perimeterDetectionEnabled = mode == Mode.DOCUMENT
    }

    private fun startCamera() {
        // Without any camera, the file camera is used at once.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            startFileCamera()
            return
        }
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // getInstance completes asynchronously, and the listener runs on the main thread. Any
        // exception from get or from binding, such as a missing back camera, switches to the file
        // camera.
        providerFuture.addListener({
            try {
                bindCamera(providerFuture.get())
            } catch (e: Exception) {
                Log.d(TAG, "No camera to bind: ${e.message}")
                startFileCamera()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCamera(provider: ProcessCameraProvider) {
        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(previewView.surfaceProvider)
        val capture = ImageCapture.Builder().build()
        val analyzer = ImageAnalyzer(homographyExtractor, this).apply {
            // Both flags follow the mode current at bind time: outline detection for document,
            // image detection for ESR.
            perimeterDetectionEnabled = mode == Mode.DOCUMENT
            imageDetectionEnabled = mode == Mode.ESR
            // The outline arrives in the pixels of the rotated frame
            addPerimeterListener { imageSize, rotation, imageBounds ->
                runOnUiThread {
                    polygonOverlay.rotation = rotation
                    polygonOverlay.scale = CGSize(imageSize.width, imageSize.height)
                    // A null outline clears the drawn polygon.
                    polygonOverlay.points = imageBounds ?: listOf()
                }
            }
            addBitmapListener { frame -> readCodes(frame) }
        }
        val analysis = ImageAnalysis.Builder()
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()
        analysis.setAnalyzer(analysisExecutor, analyzer)

        // Clearing earlier use cases first keeps a repeated bind from failing on ones already
        // bound.
        provider.unbindAll()
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, capture, analysis)
        // Stored only after binding succeeded; until then capture returns without doing anything.
        imageCapture = capture
        imageAnalyzer = analyzer
    }

    // The stand-in's picture is shown in place of the preview and, in ESR mode, read like a frame.
    private fun startFileCamera() {
        val camera = FileCamera()
        fileCamera = camera
        previewView.visibility = View.GONE
        // A null picture leaves the preview hidden with nothing to show or read.
        val picture = camera.picture() ?: return
        stillImage.setImageBitmap(picture)
        if (mode == Mode.ESR) {
            // Code reading runs on the analysis thread, not on the main thread.
            analysisExecutor.execute { readCodes(picture) }
        }
    }

    /**
     * Looks for a Swiss QR-bill in the frame, then for an ESR line in the ESR window; the first
     * code found opens its dialog.
     */
    private fun readCodes(frame: Bitmap) {
        // Skips every frame while a dialog is open or when ESR/QR reading is off.
        if (codeFound || !esrQrEnabled) {
            return
        }
        val qrCode = decodeQrCode(frame)
        // A QR code counts only when ScanQRCode.ScanQRCode accepts its text; any other QR code
        // falls through to the ESR search.
        if (qrCode != null && ScanQRCode.ScanQRCode(qrCode) != null) {
            // Set before the dialog is posted, so frames arriving meanwhile stop at the first
            // check.
            codeFound = true
            runOnUiThread {
                QrCodeBottomDialog.newInstance(qrCode).show(supportFragmentManager, QrCodeBottomDialog.TAG)
            }
            return
        }

        // cropRect returns null when the window and the frame don't overlap, and no window is
        // computed while the overlay is unlaid; in both cases the whole frame is read.
        val window = if (esrOverlay.width > 0) frame.cropRect(Size(esrOverlay.width, esrOverlay.height), esrOverlay.clearRect) else null
        val esrWindow = window?.let { Bitmap.createBitmap(frame, it.left, it.top, it.width(), it.height()) } ?: frame
        // Recognition is asynchronous and has no failure listener, so a failed frame simply yields
        // no code.
        textRecognizer.process(InputImage.fromBitmap(esrWindow, 0))
            .addOnSuccessListener { text ->
                // The line may come in several pieces, so the joined text is tried as well
                val lines = text.textBlocks.flatMap { it.lines }.map { line -> line.elements.joinToString(" ") { it.text }.trim() }
                // Each line is tried alone, then all lines joined without spaces; lines ["A", "B"]
                // are tried as "A", "B", "AB". runCatching treats a throwing ScanEsrCode like a
                // null result.
                val esrCode = (lines + lines.joinToString("")).firstOrNull { runCatching { ScanEsrCode(it) }.getOrNull() != null }
                // Checked again because recognition finishes later, and another frame may already
                // have opened a dialog in the meantime.
                if (esrCode != null && !codeFound) {
                    codeFound = true
                    runOnUiThread {
                        EsrCodeBottomDialog.newInstance(esrCode).show(supportFragmentManager, EsrCodeBottomDialog.TAG)
                    }
                }
            }
    }

    private fun decodeQrCode(frame: Bitmap): String? {
        // The whole frame's ARGB pixels are copied into one array for ZXing; a 1080×1920 frame
        // needs 2,073,600 ints.
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val source = RGBLuminanceSource(frame.width, frame.height, pixels)
        return try {
            // TRY_HARDER spends more time per frame for better detection. ReaderException covers
            // not-found, checksum and format failures, and each of them means no code.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
        } catch (e: ReaderException) {
            null
        }
    }

    override fun qrCodeDialogDismissed(qrCode: String?) {
        // Cancel goes back to reading frames; the camera button takes the picture with the code.
        if (qrCode == null) {
            codeFound = false
            return
        }
        // codeFound stays true, so no other dialog opens while the picture is taken; barcodeData
        // goes back with the picture.
        barcodeData = qrCode
        capture()
    }

    override fun esrCodeDialogDismissed(esrCode: String?) {
        if (esrCode == null) {
            codeFound = false
            return
        }
        // As with the QR code, reading stays paused and esrData goes back with the picture.
        esrData = esrCode
        capture()
    }

    private fun capture() {
        // mkdirs does nothing when the folder already exists, and the random UUID name gives each
        // capture its own file.
        val folder = File(filesDir, "captures")
        folder.mkdirs()
        val file = File(folder, "${UUID.randomUUID()}.jpg")

        val camera = fileCamera
        if (camera != null) {
            // The file camera's picture is written synchronously as a JPEG at quality 90 on the
            // calling thread.
            val picture = camera.picture() ?: return
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            returnCapture(file)
            return
        }

        // Before bindCamera has succeeded there is no ImageCapture, so the tap is ignored.
        val imageCapture = imageCapture ?: return
        imageCapture.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    returnCapture(file)
                }

                override fun onError(exception: ImageCaptureException) {
                    // On failure the screen stays open with any stored code kept, so another tap
                    // can try again.
                    Log.d(TAG, "Capture failed: ${exception.message}")
                }
            })
    }

    // The picture goes back as a content URI, which the scan screen opens like a gallery image.
    private fun returnCapture(file: File) {
        // The authority has to match the FileProvider declared for the app, and the file has to
        // lie under its configured paths; otherwise getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val data = Intent()
        data.putExtra(CAPTURE_DATA, uri.toString())
        barcodeData?.let { data.putExtra(BARCODE_DATA, it) }
        esrData?.let { data.putExtra(ESR_DATA, it) }
        // True only in photo mode.
        data.putExtra(DEEPBOX_MODE_NO_ANALYSIS, mode == Mode.PHOTO)
        setResult(RESULT_OK, data)
        finish()
    }
}

/**
 * Calculate a cutout rectangle from [clearRect] which is defined on a rectangle
 * having the dimensions [viewSize].
 */
fun Bitmap.cropRect(viewSize: Size, clearRect: Rect): Rect? {
  /** zoom ratio->  original view min*/
  val ratio = minOf(
    this.width / viewSize.width.toDouble(),
    this.height / viewSize.height.toDouble()
  )

  // The view is scaled by the smaller factor, so it fits inside the bitmap on one side and matches
  // it on the other. For example, a 1080×1920 bitmap and a 540×1200 view give ratio = min(2.0,
  // 1.6) = 1.6, and a scaled view of 864×1920.
  val originalViewSize = Size(
    (viewSize.width * ratio).toInt(),
    (viewSize.height * ratio).toInt()
  )

  // The scaled view is centred on the bitmap, so its top-left is half the leftover size:
  // ((1080−864)/2, (1920−1920)/2) = (108, 0).
  val originalTopLeft = Pair(
    -((originalViewSize.width - width) / 2.0).toInt(),
    -((originalViewSize.height - height) / 2.0).toInt()
  )

  // clearRect is scaled by ratio and shifted by that offset, so (40, 1000, 500, 1100) becomes
  // (172, 1600, 908, 1760).
  val cutoutRect = Rect(
    originalTopLeft.first + (clearRect.left * ratio).toInt(),
    originalTopLeft.second + (clearRect.top * ratio).toInt(),
    originalTopLeft.first + (clearRect.right * ratio).toInt(),
    originalTopLeft.second + (clearRect.bottom * ratio).toInt()
  )

  // intersect clips the rectangle to the bitmap in place and returns false when they don't overlap
  // at all, which yields null.
  if (!cutoutRect.intersect(0, 0, width, height)) {
    return null
  }

  return cutoutRect
}
