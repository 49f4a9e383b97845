/*
 * Shows a list of LocalDeepBoxFile records in a RecyclerView, each drawn as a list row or a grid
 * cell depending on listType, and shows a loading element for null entries. listType is set from
 * listMode in the constructor and flipped by switchMode, which rebinds everything. Both
 * onCreateViewHolder and onBindViewHolder read it, so the holder's binding class has to match the
 * current mode. Binding fills in the title, date subtitle, mime-type icon, upload progress or
 * error state, and the dimming of files not yet uploaded. It sends clicks to the Callback, to a
 * bottom sheet or to an error dialog.
 */
package ch.abacus.android.deepscan.mainActivity

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.database.models.LocalDeepBoxFile
import ch.abacus.android.deepscan.databinding.ViewListItemBinding
import ch.abacus.android.deepscan.databinding.ViewListItemGridBinding
import ch.abacus.android.deepscan.databinding.ViewLoadingListElementBinding
import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import ch.abacus.android.deepscan.utils.getDayTimeFormatterLocale
import ch.abacus.android.deepscan.views.BouncyRecyclerViewHolder
import ch.abacus.android.deepscan.views.DocumentContextBottomSheetDialog
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.File

/**
 * items is kept by reference and indexed directly. isLoading is read only by handleEmptyView, so
 * if isLoading is null the empty view stays hidden even for an empty list.
 */
class FileAdapter(
    private var items: ArrayList<LocalDeepBoxFile>,
    private val listener: Callback,
    private val emptyView: View?,
    private var isLoading: Boolean? = false,
    listMode: Boolean,
) : RecyclerView.Adapter<BouncyRecyclerViewHolder>(), KoinComponent {

    /**
     * These view type codes are returned by getItemViewType and compared in onCreateViewHolder.
     * Any value other than VIEW_TYPE_ITEM produces a loading holder.
     */
    private val VIEW_TYPE_ITEM = 0
    private val VIEW_TYPE_LOADING = 1
    /**
     * Koin resolves this lazily, on the first bind that asks for a mime-type icon.
     */
    private val deepBoxFileManager by inject<DeepBoxFileManager>()

    /**
     * onBindViewHolder casts the holder's binding according to this value, so holders must have
     * been created while it held the same value.
     */
    var listType: ListType = if (listMode) ListType.LIST else ListType.GRID

    /**
     * A null entry marks a loading placeholder, and every other entry is a real file.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items[position] == null) {
            VIEW_TYPE_LOADING
        } else {
            VIEW_TYPE_ITEM
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Flips the mode (LIST becomes GRID, GRID becomes LIST), then calls notifyDataSetChanged so
     * rows are rebound under the new mode, and returns the new value.
     */
    fun switchMode(): ListType {
        listType = when (listType) {
            ListType.LIST -> ListType.GRID
            ListType.GRID -> ListType.LIST
        }
        notifyDataSetChanged()
        return listType
    }

    /**
     * Runs once, at construction. No other method in this class recomputes the empty view state.
     */
    init {
        handleEmptyView()
    }

    /**
     * Shows emptyView only when there are no items and isLoading is exactly false. An empty list
     * with isLoading true or null hides it. A null emptyView turns both branches into no-ops.
     */
    private fun handleEmptyView() {
        if (items.isEmpty() && isLoading == false) {
            emptyView?.visibility = View.VISIBLE
        } else {
            emptyView?.visibility = View.GONE
        }
    }

    /**
     * The three holder types differ only in the binding they wrap. onBindViewHolder tells list
     * from grid by listType, not by the holder's class.
     */
    class DataViewHolder(binding: ViewListItemBinding) : BouncyRecyclerViewHolder(binding)
    class DataViewHolderGrid(binding: ViewListItemGridBinding) : BouncyRecyclerViewHolder(binding)
    class LoadingViewHolder(binding: ViewLoadingListElementBinding) :
        BouncyRecyclerViewHolder(binding)

    /**
     * Chooses the layout from viewType first, then from listType: an item in LIST inflates the row
     * binding, an item in GRID the grid binding, and any other view type the loading element.
     * attachToRoot is false so that the RecyclerView does the attaching itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BouncyRecyclerViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            if (listType == ListType.LIST) {
                DataViewHolder(
                    ViewListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                )
            } else {
                DataViewHolderGrid(
                    ViewListItemGridBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                )
            }
        } else {
            LoadingViewHolder(
                ViewLoadingListElementBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    override fun onBindViewHolder(holder: BouncyRecyclerViewHolder, position: Int) {
        // Loading placeholders (null entries) need no binding and return here.
        val file = items[position] ?: return
        // Holders are reused, so each visibility set in one branch below is reset in the other
        // branch, which clears state left over from a previously bound file.
        if (listType == ListType.LIST) {
            val listBinding = holder.binding as ViewListItemBinding
            listBinding.nameTextView.text = file.title
            listBinding.thumbnailImageView.setImageDrawable(deepBoxFileManager.getDrawableToMimeType(file.mimeType))
            listBinding.textViewSubView.visibility = View.VISIBLE
            // The subtitle joins size and formatted date, for example "2 MB - " followed by the
            // date. A file not yet uploaded gets a visible but empty subtitle, and a missing
            // forDay hides the subtitle.
            if (file.forDay != null) {
                val text =
                    if (file.size != null) "${file.size} - ${getDayTimeFormatterLocale().format(file.forDay)}"
                    else getDayTimeFormatterLocale().format(file.forDay)

                listBinding.textViewSubView.visibility = View.VISIBLE
                listBinding.textViewSubView.text = if (file.uploaded) text else ""
            } else listBinding.textViewSubView.visibility = View.GONE


            // Upload UI appears only for a file that is not uploaded and has a non-empty
            // errorMessage. Within that case, currentlyUploading true shows progress and cancel,
            // and any other value shows the error text inline. All other files fall through to the
            // plain display.
            if (!file.uploaded && !file.errorMessage.isNullOrEmpty()) {
                if (file.currentlyUploading == true) {
                    listBinding.popupImageView.visibility = View.GONE
                    listBinding.cancelButton.visibility = View.VISIBLE
                    listBinding.uploadContainer.visibility = View.VISIBLE
                    listBinding.thumbnailImageView.visibility = View.GONE
                    file.uploadProgress?.let {
                        // Progress below 100 is shown as a number: 42 sets the bar to 42 and the
                        // label to "42%". A value of 100 or more makes the bar indeterminate and
                        // hides the percentage.
                        if (it < 100) {
                            listBinding.progressBar.progress = it
                            listBinding.percentage.text = "$it%"
                        } else {
                            listBinding.progressBar.isIndeterminate = true
                            listBinding.percentage.visibility = View.GONE
                        }
                    }
                    file.uploadStep?.let {
                        // While uploading, the current step text replaces the date subtitle.
                        listBinding.textViewSubView.text = it
                    }

                    listBinding.textViewError.visibility = View.GONE
                    listBinding.cancelButton.setOnClickListener { listener.onCancelUploadClicked(file) }
                } else {
                    listBinding.textViewSubView.visibility = View.GONE
                    listBinding.popupImageView.visibility = View.VISIBLE
                    listBinding.cancelButton.visibility = View.GONE
                    listBinding.uploadContainer.visibility = View.GONE
                    listBinding.thumbnailImageView.visibility = View.VISIBLE

                    listBinding.textViewError.visibility = View.VISIBLE
                    listBinding.textViewError.text = file.errorMessage
                    // The error TextView is marked selected, which a TextView needs before a
                    // marquee ellipsis will scroll.
                    listBinding.textViewError.isSelected = true
                }
            } else {
                listBinding.textViewError.visibility = View.GONE
                listBinding.popupImageView.visibility = View.VISIBLE
                listBinding.cancelButton.visibility = View.GONE
                listBinding.uploadContainer.visibility = View.GONE
                listBinding.thumbnailImageView.visibility = View.VISIBLE
            }

            // Files not yet uploaded are dimmed to 40% opacity and get an INVISIBLE menu icon,
            // which keeps its space. This step runs after the upload branch and overrides the
            // popupImageView visibility set there.
            if (file.uploaded) {
                listBinding.thumbnailImageView.alpha = 1.0f
                listBinding.nameTextView.alpha = 1.0f
                listBinding.popupImageView.visibility = View.VISIBLE
            } else {
                listBinding.thumbnailImageView.alpha = 0.4f
                listBinding.nameTextView.alpha = 0.4f
                listBinding.popupImageView.visibility = View.INVISIBLE
            }

            // Each bind replaces the listeners, so a click always acts on the file bound last.
            listBinding.popupImageView.setOnClickListener {
                val popup = DocumentContextBottomSheetDialog.newInstance(file)
                popup.display(listBinding.popupImageView.context)
            }
            listBinding.cardView.setOnClickListener { listener.onCellClicked(file) }
        } else {
            val gridBinding = holder.binding as ViewListItemGridBinding
            gridBinding.nameTextView.text = file.title
            gridBinding.cardView.setOnClickListener { listener.onCellClicked(file) }

            if (file.forDay != null) {
                gridBinding.textViewSubView.visibility = View.VISIBLE
                gridBinding.textViewSubView.text =
                    if (file.uploaded) getDayTimeFormatterLocale().format(file.forDay) else ""
            } else gridBinding.textViewSubView.visibility = View.GONE

            gridBinding.popupImageView.setOnClickListener {
                val popup = DocumentContextBottomSheetDialog.newInstance(file)
                popup.display(gridBinding.popupImageView.context)
            }

            gridBinding.thumbnailImageView.setImageDrawable(
                deepBoxFileManager.getDrawableToMimeType(
                    file.mimeType
                )
            )

            // Picks the state the same way as the list branch. The grid, however, shows the error
            // as an icon whose click opens a dialog with the message.
            if (!file.uploaded && !file.errorMessage.isNullOrEmpty()) {
                if (file.currentlyUploading == true) {
                    gridBinding.progressBar.visibility = View.VISIBLE
                    file.uploadProgress?.let {
                        // As in the list row, a value of 100 or more makes the bar indeterminate.
                        // The grid shows no percentage text.
                        if (it < 100) {
                            gridBinding.progressBar.progress = it
                        } else {
                            gridBinding.progressBar.isIndeterminate = true
                        }
                    }
                    gridBinding.errorImageView.visibility = View.GONE
                    gridBinding.popupImageView.visibility = View.INVISIBLE
                    gridBinding.cancelButton.visibility = View.VISIBLE
                    gridBinding.cancelButton.setOnClickListener {
                        listener.onCancelUploadClicked(file)
                    }
                } else {
                    gridBinding.progressBar.visibility = View.GONE
                    gridBinding.popupImageView.visibility = View.VISIBLE
                    gridBinding.cancelButton.visibility = View.GONE
                    gridBinding.errorImageView.visibility = View.VISIBLE
                    gridBinding.errorImageView.setOnClickListener {
                        val context = gridBinding.errorImageView.context
                        MaterialAlertDialogBuilder(context)
                            .setTitle(R.string.feeder_upload_failed)
                            .setMessage(file.errorMessage)
                            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
                            .show()
                    }
                }
            } else {
                gridBinding.progressBar.visibility = View.GONE
                gridBinding.errorImageView.visibility = View.GONE
                gridBinding.popupImageView.visibility = View.VISIBLE
                gridBinding.cancelButton.visibility = View.GONE
            }

            // The grid dims to 50% instead of 40%, and the dimming also covers the preview image
            // and the subtitle.
            if (file.uploaded) {
                gridBinding.fileImageView.alpha = 1.0f
                gridBinding.thumbnailImageView.alpha = 1.0f
                gridBinding.subtitleView.alpha = 1.0f
                gridBinding.popupImageView.visibility = View.VISIBLE
            } else {
                gridBinding.fileImageView.alpha = 0.5f
                gridBinding.thumbnailImageView.alpha = 0.5f
                gridBinding.subtitleView.alpha = 0.5f
                gridBinding.popupImageView.visibility = View.INVISIBLE
            }

            // PDFs get their first page rendered as preview, everything else is loaded by Glide
            if (file.mimeType?.lowercase()?.contains("pdf") == true) {
                // Opens the file read-only and draws page 0 into an ARGB_8888 bitmap at the page's
                // own width and height. The page and the renderer are closed before the bitmap is
                // set, and all of this runs synchronously during binding.
                val fileDescriptor: ParcelFileDescriptor =
                    ParcelFileDescriptor.open(File(file.fileUrl), ParcelFileDescriptor.MODE_READ_ONLY)
                val renderer = PdfRenderer(fileDescriptor)
                val openPage = renderer.openPage(0)
                val pdfBitmap = Bitmap.createBitmap(openPage.width, openPage.height, Bitmap.Config.ARGB_8888)
                openPage.render(pdfBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                openPage.close()
                renderer.close()
                gridBinding.fileImageView.setImageBitmap(pdfBitmap)
            } else {
                // Glide loads the local file center-cropped and uses the splash drawable as the
                // placeholder, error and fallback image.
                val imageFile = File(file.fileUrl)
                Glide.with(gridBinding.fileImageView)
                    .load(imageFile)
                    .centerCrop()
                    .placeholder(R.drawable.ic_splash_screen)
                    .error(R.drawable.ic_splash_screen)
                    .fallback(R.drawable.ic_splash_screen)
                    .into(gridBinding.fileImageView)
            }
        }
    }

    /**
     * The host implements this to react to taps on a file card and on the cancel button of an
     * uploading file.
     */
    interface Callback {
        fun onCellClicked(file: LocalDeepBoxFile)
        fun onCancelUploadClicked(file: LocalDeepBoxFile)
    }

    /**
     * Two singleton states. Because the class is sealed, the when in switchMode can cover both
     * without an else branch.
     */
    sealed class ListType {
        object LIST : ListType()
        object GRID : ListType()
    }
}
