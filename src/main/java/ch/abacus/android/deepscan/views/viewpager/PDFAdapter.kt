/*
 * Shows each page of a PDF as an image in a RecyclerView, one item per page of the PdfRenderer
 * opened on the given descriptor. A PdfBitmapPool built on that renderer supplies the page given
 * to Glide, and loadMore is called on it with each bound position. detailsView picks the item
 * layout. clear closes the renderer and empties the pool's bitmap list.
 */
package ch.abacus.android.deepscan.views.viewpager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ch.abacus.android.deepscan.R

import com.bumptech.glide.Glide

class PDFAdapter(
    pdfParcelDescriptor: ParcelFileDescriptor,
    private val context: Context?,
    private val detailsView: Boolean = false
    ) :
    RecyclerView.Adapter<PDFAdapter.PDFPageViewHolder>() {

    private val pdfRenderer: PdfRenderer = PdfRenderer(pdfParcelDescriptor)
    /**
     * When context is null, the density falls back to 0.
     */
    private var bitmapPool: PdfBitmapPool? = PdfBitmapPool(
        pdfRenderer,
        Bitmap.Config.ARGB_8888,
        context?.resources?.displayMetrics?.densityDpi ?: 0
    )


    inner class PDFPageViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        fun bind(pagePosition: Int) {
            val pageImg = view.findViewById<ImageView>(R.id.pageImgView)

            // With no context, no image is loaded, but loadMore is still called for the position.
            context?.let {
                Glide
                    .with(it)
                    .load(bitmapPool?.getPage(pagePosition))
                    .error(ContextCompat.getDrawable(it, R.drawable.ic_deepbox))
                    .into(pageImg)
            }
            // loadMore runs after each bind with that page's position, as items scroll into view.
            bitmapPool?.loadMore(pagePosition)
        }
    }

    /**
     * The count comes from the open renderer, so clear must only run once the list no longer asks
     * for items.
     */
    override fun getItemCount(): Int = pdfRenderer.pageCount

    override fun onBindViewHolder(holder: PDFPageViewHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PDFPageViewHolder {
        val view = if (detailsView) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pdf_page_item_details, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.pdf_page_item, parent, false)
        }

        return PDFPageViewHolder(view)
    }

    fun clear() {
        // The renderer is closed first, then the pool's bitmaps are dropped.
        pdfRenderer.close()
        bitmapPool?.bitmaps?.clear()
    }
}
