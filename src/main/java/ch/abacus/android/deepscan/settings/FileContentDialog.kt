/*
 * Shows a preview of one remote node in a bottom sheet. `onCreate` reads the arguments written by
 * `newInstance`, registers the observers and passes the node id and MIME type to the view model.
 * The download states then decide what is shown: a PDF is written to the public Downloads folder
 * under a random UUID name and rendered into a view pager, and an image is decoded off the main
 * thread and shown through Glide with a rotate button. Any other type is saved to storage with a
 * button that opens the system downloads screen. Once a PDF or image is displayed, share buttons
 * can save those bytes or request a share link. The view binding is valid only between
 * `onCreateView` and `onDestroyView`.
 */
package ch.abacus.android.deepscan.settings

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.databinding.DialogDeepBoxContentBinding
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.android.deepscan.utils.AbaNotification
import ch.abacus.android.deepscan.utils.AbaUtils
import ch.abacus.android.deepscan.utils.CustomPDFRenderer
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils
import ch.abacus.android.deepscan.views.DeepBoxPdfManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/**
 * The host must be an AppCompatActivity, because `display` and both observer setups cast the
 * context to one.
 */
@Suppress("BlockingMethodInNonBlockingContext")
@SuppressLint("NonConstantResourceId")
class FileContentDialog : BottomSheetDialogFragment(), KoinComponent {

    /**
     * Both are resolved lazily by Koin, and the view model is scoped to this fragment.
     */
    private val deepBoxFileManager: DeepBoxFileManager by inject()
    private val viewModel: DeepBoxContentViewModel by viewModel()

    /**
     * `putArgs` overwrites these in `onCreate` with whatever the arguments bundle holds, so the
     * strings can end up null.
     */
    var nodeId: String? = ""
    var title: String? = ""
    var mimeType: String? = ""
    /**
     * Stays 0 when no size was passed to `newInstance`. It is only used to format the size text
     * through `AbaUtils.getFileSizeDeepBox`.
     */
    var size = 0

    /**
     * Keeps the PDF response while the storage permission request is pending, so that
     * `permissionStorageGranted` can retry `showPdfDialog` with it.
     */
    private var body: ResponseBody? = null
    private var deepBoxPDFManager: DeepBoxPdfManager? = null

    private var _binding: DialogDeepBoxContentBinding? = null

    // This property is only valid between onCreateView and onDestroyView.
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passes false for attach because the fragment adds the returned root itself.
        _binding = DialogDeepBoxContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object {
        const val REQUEST_STORAGE_CODE = 4536

        /**
         * The values go into `arguments` rather than fields, so they survive fragment recreation
         * and are read back by `putArgs` in `onCreate`.
         */
        fun newInstance(
            nodeId: String,
            title: String?,
            mimeType: String?,
            fileSize: Int?
        ): FileContentDialog {
            val dialog = FileContentDialog()
            dialog.arguments = dialog.getArgs(
                nodeId = nodeId,
                title = title,
                mimeType = mimeType,
                fileSize = fileSize
            )

            return dialog
        }
    }

    /**
     * These keys must match the ones read in `putArgs`; a null `fileSize` is stored as 0.
     */
    private fun getArgs(
        nodeId: String,
        title: String?,
        mimeType: String?,
        fileSize: Int?
    ): Bundle {
        val args = Bundle()

        args.putString("nodeId", nodeId)
        args.putString("title", title)
        args.putString("mimeType", mimeType)
        args.putInt("fileSize", fileSize ?: 0)

        return args
    }

    /**
     * A null bundle makes all three strings null and `size` 0. A missing key gives null from
     * `getString` and 0 from `getInt`.
     */
    private fun putArgs(args: Bundle?) {
        nodeId = args?.getString("nodeId")
        title = args?.getString("title")
        mimeType = args?.getString("mimeType")
        size = args?.getInt("fileSize") ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the observers and `setNodeId`, because both read `nodeId` and
        // `mimeType`.
        putArgs(arguments)

        setupObservers()

        // With a null `nodeId` the view model is never told about a node, so no download state
        // arrives.
        nodeId?.let {
            viewModel.setNodeId(nodeId = it, mimeType = mimeType)
        }
    }

    private fun setupObservers() {
        setupShareObserver()
        setupDownloadFileObserver()
        fileCannotBePreviewedObserver()
    }

    /**
     * The download, share and preview observers are bound to this fragment, so they receive states
     * only while the fragment is started and its view exists. The context cast throws if the host
     * is not an AppCompatActivity, and display enforces the same rule.
     */
    private fun setupDownloadFileObserver() {
        (context as AppCompatActivity).let { activity ->
            viewModel.downloadFileObservable.observe(this@FileContentDialog) {
                // LOADING shows the spinner, SUCCESS routes the body by MIME type, and ERROR shows
                // the message text.
                when (it?.status) {
                    Status.LOADING -> {
                        binding.progressBar.visibility = View.VISIBLE
                    }
                    Status.SUCCESS -> {
                        binding.progressBar.visibility = View.GONE

                        // Routing by MIME type: "application/pdf" goes to the PDF viewer,
                        // "image/png" matches `contains("image")` and goes to the image viewer,
                        // and something like "text/plain" is saved directly.
                        nodeId?.let { id ->
                            if (mimeType != null && mimeType == "application/pdf") {
                                showPdfDialog(nodeId = id, data = it.data, title = title)
                            } else if (mimeType?.contains("image") == true) {
                                // Decoding runs on the IO dispatcher so that reading the stream
                                // does not block the main thread; the bitmap is then handed to
                                // Glide back on Main.
                                CoroutineScope(Dispatchers.Main).launch {
                                    val imageBitmap = withContext(Dispatchers.IO) {
                                        BitmapFactory.decodeStream(it.data?.byteStream())
                                    }

                                    showImageDialog(nodeId = id, bitmap = imageBitmap)
                                }
                            } else {
                                // The node id becomes the file name when there is no title.
                                val name = title ?: id
                                val fileWasSaved = deepBoxFileManager.saveDownloadedFile(
                                    name = name,
                                    azureFile = it.data?.bytes(),
                                    mimeType = mimeType
                                )

                                // When saving fails nothing more is shown; the spinner is already
                                // hidden at this point.
                                if (fileWasSaved) {
                                    showGoToFileView()
                                }
                            }
                        }
                    }
                    Status.ERROR -> {
                        // Only the message is shown; there is no retry action in this branch.
                        binding.errorTextView.text = it.message
                        binding.progressBar.visibility = View.GONE
                    }
                    null -> {
                        /* do nothing */
                    }
                }
            }
        }
    }

    private fun fileCannotBePreviewedObserver() {
        // Every emission shows the cannot-display panel; the emitted value itself is ignored.
        viewModel.fileCannotBePreviewedLiveData.observe(this) {
            showFileCannotBeDisplayed()
        }
    }

    private fun setupShareObserver() {
        (context as AppCompatActivity).let { activity ->
            viewModel.shareLinkObservable.observe(this@FileContentDialog) {
                when (it?.status) {
                    Status.SUCCESS -> {
                        // A success state with null data is ignored.
                        it.data?.let { url ->
                            try {
                                // An exception while building the share intent is reported with
                                // the same notification as an ERROR state.
                                DeepBoxUIUtils.createFileShareIntent(context, url)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                AbaNotification.showNotificationError(
                                    binding.root,
                                    R.string.dialog_document_context_create_share_link_failed
                                )
                            }
                        }
                    }
                    Status.ERROR -> {
                        AbaNotification.showNotificationError(
                            binding.root,
                            R.string.dialog_document_context_create_share_link_failed
                        )
                    }
                    else -> {
                        /* do nothing */
                    }
                }
            }
        }
    }

    /**
     * Every view is reached through `view?.`, so nothing happens once the view is gone. The
     * download button saves the bytes already in memory and makes no new request.
     */
    private fun setupShareButtons(
        nodeId: String,
        bytes: ByteArray,
        title: String?,
        mimeType: String?
    ) {
        view?.findViewById<View>(R.id.shareButtonContainer)?.visibility = View.VISIBLE

        view?.findViewById<ImageView>(R.id.actionDownload)?.setOnClickListener {
            context?.let {
                val fileWasSaved = deepBoxFileManager.saveDownloadedFile(
                    name = title ?: nodeId,
                    azureFile = bytes,
                    mimeType = mimeType
                )

                if (fileWasSaved) {
                    showGoToFileView()
                }
            }
        }

        view?.findViewById<ImageView>(R.id.actionCreateShareLink)?.setOnClickListener {
            viewModel.getShareLink(nodeId)
        }
    }

    /**
     * Returns false when the fragment has no context.
     */
    private fun checkPermissionForReadExternalStorage(): Boolean {
        // Below API 23 permissions are granted at install time, so this returns true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val result: Int? =
            context?.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)

        // `equals` compares the boxed permission result with `PERMISSION_GRANTED`, and a null
        // result counts as not granted.
        return result?.equals(PackageManager.PERMISSION_GRANTED) ?: false
    }

    /**
     * Asks for both read and write storage under `REQUEST_STORAGE_CODE`. `ActivityCompat` delivers
     * the result to the activity's `onRequestPermissionsResult`, not to this fragment. The
     * exception is printed and then rethrown, so the caller still sees the failure.
     */
    @Throws(Exception::class)
    fun requestPermissionForReadExternalStorage() {
        try {
            ActivityCompat.requestPermissions(
                context as Activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                REQUEST_STORAGE_CODE
            )
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Retries the PDF preview with the body kept by `writeResponseBodyToDisk`; a null `nodeId`
     * becomes an empty string.
     */
    fun permissionStorageGranted() {
        showPdfDialog(nodeId ?: "", body, title)
    }

    /**
     * Returns false in two cases: when permission is missing, after keeping the body and
     * requesting it, and when the write itself fails. Either way `showPdfDialog` renders nothing.
     */
    private fun writeResponseBodyToDisk(body: ResponseBody?, title: String?): Boolean {
        if (!checkPermissionForReadExternalStorage()) {
            this.body = body
            requestPermissionForReadExternalStorage()
            return false
        } else {
            return deepBoxFileManager.writeApiResponseBodyToDisk(body, title)
        }
    }

    private fun showPdfDialog(nodeId: String, data: ResponseBody?, title: String?) {
        // A fresh UUID per call gives each preview its own file name, so earlier previews are not
        // overwritten.
        val uuid: UUID = UUID.randomUUID()
        val uuidString: String = uuid.toString()
        AbaLog.println("uuid: $uuidString")

        CoroutineScope(Dispatchers.Main).launch {
            val writtenToDisk = withContext(Dispatchers.IO) {
                writeResponseBodyToDisk(data, uuidString)
            }

            if (writtenToDisk) {
                val file = File("${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/${uuidString}.pdf")

                // If the fragment was detached while writing, the file is kept but not rendered.
                context?.let {
                    CustomPDFRenderer.initPdfViewer(
                        context = it,
                        file = file,
                        viewPager = binding.pageViewPager,
                        hideToolbar = true
                    )

                    try {
                        // Reads the written PDF back to supply the share and download buttons; if
                        // this fails the error is only printed and the buttons stay hidden.
                        val bytes = deepBoxFileManager.fullyReadFileToBytes(file = file)
                        setupShareButtons(
                            nodeId = nodeId,
                            bytes = bytes,
                            title = title,
                            mimeType = mimeType
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Stops the renderer before the dismissal is handled.
        deepBoxPDFManager?.onStopRenderer()
        super.onDismiss(dialog)
    }

    private fun enableRotation() {
        binding.fabRotateImg.apply {
            visibility = View.VISIBLE

            // The rotation is animated relative to the current angle, so taps accumulate: -90,
            // -180, and so on.
            binding.fabRotateImg.setOnClickListener {
                // `rotationBy` adds to the current angle, so repeated taps turn the image a
                // further -90 degrees each time.
                binding.imageView.animate().rotationBy(-90f).start()
            }
        }
    }

    private fun showImageDialog(nodeId: String, bitmap: Bitmap?) {
        // Glide receives the already decoded bitmap. The listener only reacts to the result and
        // returns false, so Glide still sets the image or handles the failure itself.
        Glide.with(this)
            .asBitmap()
            .load(bitmap)
            .addListener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                    isFirstResource: Boolean
                ): Boolean {
                    AbaLog.println("IMAGE FAILED")
                    // Returning false leaves the failure handling to Glide.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: com.bumptech.glide.request.target.Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    enableRotation()

                    // The share and download buttons receive this PNG re-encoding, not the
                    // downloaded bytes, while `mimeType` stays the original; for PNG the quality
                    // value 100 has no effect.
                    val stream = ByteArrayOutputStream()
                    resource?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    val byteImage = stream.toByteArray()

                    setupShareButtons(
                        nodeId = nodeId,
                        bytes = byteImage,
                        title = title,
                        mimeType = mimeType
                    )
                    return false
                }
            })
            .into(binding.imageView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment does not keep destroyed views; `binding` throws after
        // this.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = binding.toolbar
        val titleTextView = binding.titleTextView

        titleTextView.text = title
        // Selecting the TextView is what lets a marquee-ellipsized title scroll.
        titleTextView.isSelected = true

        toolbar.setNavigationOnClickListener {
            dismiss()
        }
    }

    @SuppressLint("CheckResult")
    private fun showGoToFileView() {
        binding.progressBar.visibility = View.GONE
        binding.imageView.visibility = View.INVISIBLE
        binding.downloadedFileContainer.visibility = View.VISIBLE

        // Formats the title and the size text into a single label.
        val formatString = getString(R.string.deepbox_downloaded_file_name_formatted, title, AbaUtils.getFileSizeDeepBox(size))
        binding.downloadedFileName.text = formatString
        binding.goToDownloadedFileButton.setOnClickListener {
            startActivity(Intent(DownloadManager.ACTION_VIEW_DOWNLOADS))
        }
    }

    private fun showFileCannotBeDisplayed() {
        binding.progressBar.visibility = View.GONE
        binding.fabRotateImg.visibility = View.GONE
        binding.cannotDisplayContainer.visibility = View.VISIBLE

        val fileFormatString = getString(R.string.dialog_new_item_file_cannot_be_previewed)
        // `mimeType` is placed into the localized message; a null value is printed as "null".
        binding.cannotDisplayTextView.text = String.format(fileFormatString, mimeType)

        val fileNameString = getString(R.string.deepbox_downloaded_file_name_formatted, title, AbaUtils.getFileSizeDeepBox(size))
        binding.cannotDisplayFileName.text = fileNameString
        binding.downloadButton.setOnClickListener {
            nodeId?.let {
                // The panel is hidden before the request, and the LOADING state then shows the
                // spinner.
                binding.cannotDisplayContainer.visibility = View.GONE
                viewModel.downloadFileButtonClicked(it)
            }
        }

        binding.shareFileButton.setOnClickListener {
            nodeId?.let { viewModel.getShareLink(it) }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // When shown, the sheet is forced into the expanded state so the preview is not cut off at
        // peek height; `design_bottom_sheet` is the Material sheet container id.
        bottomSheetDialog.setOnShowListener { di ->
            val d = di as BottomSheetDialog
            val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        return bottomSheetDialog
    }

    /**
     * Add this to a parent activity and call when you need to show the dialog
     */
    fun display(context: Context) {
        // The fragment tag is the companion object's `toString`, which is the same for every
        // instance within one process.
        if (context is AppCompatActivity) show(context.supportFragmentManager, FileContentDialog.toString())
        else throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
    }
}
