/*
 * Turns the list of scanned pages into the dialog's file. One page outside documentMode is shown
 * as a thumbnail and saved as an image. Every other case becomes a single PDF of the page bitmaps:
 * null, empty or several pages, or document mode. In both paths the file's absolute path replaces
 * dialog.sessionId before showFileInfo(true) runs.
 */
package ch.abacus.android.deepscan.views

import android.content.Context
import android.graphics.Bitmap
import android.view.View

import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.docscanner.ScannedDocumentItem
import ch.abacus.android.deepscan.utils.CustomPDFRenderer

internal class ImageDialogLambda(
    private val docScanner: DocScanner,
    private val context: Context,
    private val dialog: DeepBoxNewItemDialog,
    private val sessionId: String
) : (ArrayList<ScannedDocumentItem>?) -> Unit {
    override fun invoke(images: ArrayList<ScannedDocumentItem>?) {
        if (images != null && images.size == 1 && !dialog.documentMode) {
            // A single page with no scanPage leaves the dialog unchanged.
            images.first().scanPage?.let { nnPage ->
                docScanner.renderScanPageImage(nnPage, dialog.binding.thumbnailImageView)
                dialog.binding.pdfView.visibility = View.GONE
                // The filename is built from the constructor's sessionId and page index 0. It must
                // be set before saveScannedImage, which reads it.
                images.first().filename = DocScanner.getReceiptImageFilename(sessionId, 0, "")
                dialog.file =
                    docScanner.saveScannedImage(images[0].filename, nnPage)
                dialog.file?.absolutePath?.let { dialog.sessionId = it }
                dialog.showFileInfo(true)
                dialog.binding.openDetail.setOnClickListener {
                    dialog.launchContentDialog()
                }
            }
        } else {
            val bmpImages = ArrayList<Bitmap>()
            // Pages without a scanPage or bitmap are skipped. A null list gives an empty bitmap
            // list.
            images?.map {
                it.scanPage?.let { page ->
                    docScanner.getImage(page)?.let { image ->
                        bmpImages.add(image)
                    }
                }
            }
            dialog.file = CustomPDFRenderer.createPDFWithMultipleImage(
                context,
                bmpImages, sessionId
            )
            // sessionId keeps its old value when no file was created.
            dialog.file?.absolutePath?.let { dialog.sessionId = it }
            dialog.showFileInfo(true)
            dialog.displayFile()
        }
    }
}
