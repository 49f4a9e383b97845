/*
 * Shows one file's content in a full-height bottom sheet: a paged PDF, a rotatable image, or a
 * message that the type cannot be previewed. Callers build it with newInstance and open it with
 * display, which stores fileId, sessionId and isScannerImage in the arguments Bundle. onCreate
 * copies those arguments into fields, and onViewCreated then calls setupObservers. setupObservers
 * picks the file from a database record, from scanner receipts merged into a PDF, or from
 * sessionId read as a path. Each path ends in displayFile, which settles mimeType and fills the
 * matching views.
 */
package ch.abacus.android.deepscan.views

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.databinding.DialogViewContentBinding
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.utils.AbaUtils
import ch.abacus.android.deepscan.utils.CustomPDFRenderer
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import java.io.File
import java.util.Locale

class ContentDialog : BottomSheetDialogFragment(), KoinComponent {
    private var _binding: DialogViewContentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if the view is read outside
     * that window.
     */
    private val binding get() = _binding!!

    var dbFile: LocalDeepBoxFile? = null
    var file: File? = null
    var isScannerImage: Boolean = false
    private val viewModel: DeepBoxInfoViewModel by viewModel()
    /**
     * Used when neither the file path nor the database record gives a type, so such a file is
     * shown as an image.
     */
    var mimeType = "image/*"
    var title: String? = ""
    /**
     * -1 means no database record; setupObservers then falls through to the scanner or path
     * branches.
     */
    var fileId: Long = -1
    /**
     * Holds either a scanner session key or a file path; the receipt branch overwrites it with the
     * path of the generated PDF.
     */
    var sessionId: String = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        // Must run before onViewCreated, since setupObservers branches on the fields filled here.
        putArgs(arguments)
    }

    /**
     * A null fileId is stored as -1, so newInstance(null, path) later takes the path-based
     * branches.
     */
    private fun getArgs(fileId: Long?, sessionId: String?, isScannerImage:Boolean = false): Bundle {
        return Bundle().apply {
            putLong("fileId", fileId ?: -1)
            putString("sessionId", sessionId)
            putBoolean("isScannerImage", isScannerImage)
        }
    }

    private fun putArgs(args: Bundle?) {
        fileId = args?.getLong("fileId") ?: -1
        // The default is the current field value, which is empty on a new instance.
        sessionId = args?.getString("sessionId", sessionId) ?: ""
        isScannerImage = args?.getBoolean("isScannerImage", false) ?: false
    }

    private fun setupObservers() {
        when {
            // The database lookup takes priority over the session flags whenever a real id was
            // passed.
            fileId != -1L -> {
                // Only the first matching record is shown; an empty or null result leaves the
                // sheet without content.
                viewModel.getAllFilesToId(fileId).observe(viewLifecycleOwner, {
                    dbFile = it.data?.firstOrNull()
                    dbFile?.let { deepBoxFile ->
                        (context as AppCompatActivity).runOnUiThread {
                            binding.titleTextView.text = dbFile?.title
                            binding.titleTextView.isSelected = true
                            showImageDialog(deepBoxFile.fileUrl)
                        }
                    }
                })
            }
            isScannerImage && !sessionId.contains("documents") -> {
                // Scanner receipts are merged into a single PDF; sessions under "documents"
                // are opened directly from the file path below.
                context?.let { ctx ->
                    val docScanner = DocScanner(ctx)
                    // Receipts that lack a scanPage, or whose image cannot be loaded, are skipped,
                    // so the PDF may have fewer pages than there are receipts.
                    docScanner.getReceiptImages(sessionId) { receipts ->
                        val bitmaps = arrayListOf<Bitmap>()
                        receipts?.forEach { receipt ->
                            val scanPage = receipt.scanPage ?: return@forEach
                            val bitmap = docScanner.getImage(scanPage)
                            if (bitmap != null) {
                                bitmaps.add(bitmap)
                            }
                        }
                        // The merged PDF is named from sessionId, so this must run before
                        // sessionId is replaced with the PDF path on the next line.
                        file = CustomPDFRenderer.createPDFWithMultipleImage(ctx, bitmaps, sessionId)
                        file?.absolutePath?.let { path -> sessionId = path }
                        displayFile()
                    }
                }
            }
            else -> {
                file = File(sessionId)
                displayFile()
            }
        }
    }

    /**
     * Treats the record's fileUrl as a local file path.
     */
    private fun showImageDialog(path: String) {
        file = File(path)
        displayFile()
    }

    /**
     * The record's non-empty mimeType overrides the guessed one. For example, a path ending in
     * .pdf with a record type of image/jpeg is shown as an image.
     */
    private fun displayFile() {
        file?.let { file ->
            AbaUtils.getMimeType(file.path, context, file)?.let { mimeType ->
                this.mimeType = mimeType
            }
            dbFile?.mimeType?.ifEmpty { null }?.let {
                this.mimeType = it
            }
            context?.let {
                // Matching is a case-insensitive substring test, so "application/PDF" takes the
                // PDF branch, and a type containing both words goes to PDF first.
                if (mimeType.lowercase(Locale.getDefault()).contains("pdf")) {
                    binding.thumbnailImageView.visibility = View.GONE
                    binding.pageViewPager.visibility = View.VISIBLE
                    binding.baseProgressBar.visibility = View.GONE
                    CustomPDFRenderer.initPdfViewer(it, file, binding.pageViewPager, true)
                }
                else if (mimeType.lowercase(Locale.getDefault()).contains("image")) {
                    binding.pdfView.visibility = View.GONE
                    binding.baseProgressBar.visibility = View.GONE
                    // If Glide cannot decode the file, the app's deepbox icon is shown in its
                    // place.
                    Glide.with(this)
                        .load(file)
                        .error(ContextCompat.getDrawable(requireContext(), R.drawable.ic_deepbox))
                        .into(binding.thumbnailImageView)

                    // Rotation is offered only for images, not for PDFs or unsupported types.
                    enableRotation()
                } else {
                    binding.baseProgressBar.visibility = View.GONE
                    binding.pdfView.visibility = View.GONE
                    binding.thumbnailImageView.visibility = View.GONE
                    binding.cannotDisplayContainer.visibility = View.VISIBLE
                    // The string resource is expected to contain one format slot for the mime
                    // type.
                    binding.cannotDisplayTextView.text = String.format(getString(R.string.dialog_new_item_file_cannot_be_previewed), mimeType)
                }
            }
        }
    }

    private fun enableRotation() {
        binding.fabRotateImg.visibility = View.VISIBLE
        binding.fabRotateImg.setOnClickListener {
            // Each tap rotates the image by 90 degrees relative to its current angle, so four taps
            // return it to its original orientation.
            binding.thumbnailImageView.animate().rotationBy(-90f).start()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        _binding = DialogViewContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so the fragment does not keep the destroyed view hierarchy alive.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding.toolbar.setNavigationOnClickListener {
            this.dismiss()
        }
        // Observers are tied to viewLifecycleOwner, so they must be set up after the view exists.
        setupObservers()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState) as BottomSheetDialog).apply {
            setOnShowListener { dialog ->
                val bottomSheetDialog = dialog as BottomSheetDialog
                val parentLayout =
                        bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                // Forces the sheet to open fully expanded instead of stopping at its peek height.
                val behaviour = BottomSheetBehavior.from(parentLayout!!)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Accepts only an AppCompatActivity, because its supportFragmentManager hosts the sheet; any
     * other context, including null, throws.
     */
    fun display(context: Context?) {
        when (context) {
            is AppCompatActivity -> show(
                    context.supportFragmentManager, ContentDialog::class.java.toString())
            else -> throw IllegalArgumentException("Expecting the argument to be an instance of AppCompatActivity")
        }
    }

    companion object {
        /**
         * Arguments go through a Bundle so that the values survive the fragment being recreated.
         */
        fun newInstance(
                fileId: Long?,
                sessionId: String?,
                isScannerImage:Boolean = false): ContentDialog {
            return ContentDialog().apply {
                arguments = getArgs(fileId, sessionId, isScannerImage)
            }

        }
    }
}
