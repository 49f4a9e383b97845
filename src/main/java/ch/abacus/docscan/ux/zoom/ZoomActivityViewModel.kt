/*
 * Holds the zoom screen's page id and that page's live data, and renders a page's image by its id.
 */
package ch.abacus.docscan.ux.zoom

import android.app.Application
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient

class ZoomActivityViewModel(application: Application) : AndroidViewModel(application) {
    val app = application
    var scanClient = ScanDataClient(app)

    var scanPageGuid: String = ""
        set(value) {
            // We use the possibility of a data-bound liveData:
            field = value
            scanPageLiveData = scanClient.getScanPageLiveData(value)
        }

    var scanPageLiveData: LiveData<ScanPage?>? = null

    /**
     * Looks the page up through withScanPage and renders it into the image view only when one is
     * found; a null page renders nothing.
     */
    fun bitmap(scanPageId: String, imageView: ImageView) =
        scanClient.withScanPage(scanPageId) { scanPage ->
            scanPage?.let {
                scanClient.renderScanPageImage(it, imageView, true)
            }
        }
}
