/*
 * Holds the adjust screen's state: assigning scanPageGuid fetches that page's LiveData from
 * scanClient, image rendering goes through the same client, and the Pipeline is taken from Koin on
 * first access.
 */
package ch.abacus.docscan.ux.adjust

import android.app.Application
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.pipeline.Pipeline
import ch.abacus.docscan.pipeline.ScanDataClient
import org.koin.core.component.KoinComponent

class AdjustActivityViewModel(application: Application) : AndroidViewModel(application),
    KoinComponent {

    val app: Application = application

    var scanPageGuid: String = ""
        set(value) {
            field = value
            // Each assignment installs a new LiveData object, so observers of the previous one
            // must subscribe again.
            scanPageLiveData = scanClient.getScanPageLiveData(value)
        }

    /**
     * The empty initial guid does not run the setter, so this stays null until a guid is assigned.
     */
    var scanPageLiveData: LiveData<ScanPage?>? = null

    var scanClient: ScanDataClient = ScanDataClient(application)

    val pipeline: Pipeline by lazy {
        getKoin().get<Pipeline>()
    }

    fun bitmap(scanPage: ScanPage, imageView: ImageView) {
        scanClient.renderScanPageImage(scanPage, imageView, true)
    }
}
