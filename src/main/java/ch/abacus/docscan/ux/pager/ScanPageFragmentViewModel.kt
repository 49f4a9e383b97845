/*
 * Holds the state of one page in the scan pager: its position, its page id, and that page's live
 * data fetched through ScanDataClient. Assigning scanPageGuid replaces scanPageLiveData with a new
 * object, so observers must subscribe after the id is set or they will watch a stale object.
 */
package ch.abacus.docscan.ux.pager

import android.app.Application
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.ScanDataClient

class ScanPageFragmentViewModel(application: Application) : AndroidViewModel(application) {
    val app = application
    var index = -1
    var scanClient = ScanDataClient(app)

    var scanPageGuid: String = ""
        set(value) {
            // We use the possibility of a data-bound liveData:
            field = value
            scanPageLiveData = scanClient.getScanPageLiveData(value)
        }

    var scanPageLiveData: LiveData<ScanPage?>? = null

    fun bitmap(scanPage: ScanPage, imageView: ImageView) =
        scanClient.renderScanPageImage(scanPage, imageView, true)
}
