package ch.abacus.android.deepscan.database.models

import ch.abacus.android.deepscan.models.DeepBoxTag
import java.util.Date

/**
 * Local record of a file bound for DeepBox. Upload state such as uploaded, progress, step, error
 * and network failure lives in the var fields and changes in place, while the identity fields stay
 * fixed. The nullable Boolean flags allow a third, unset state besides true and false.
 */
class LocalDeepBoxFile(
    val id: Long,
    val deepBoxNodeIds: ArrayList<String>,
    val boxNodeIds: ArrayList<String>,
    val boxNodeNames: ArrayList<String>,
    var nodeId: String,
    val fileUrl: String,
    val title: String,
    val deepBoxAccountId: Long = 0L,
    val isDocScannerFile: Boolean = false,
    val mimeType: String?,
    val selectedDocTypeId: String?,
    val selectedDocTypeName: String?,
    val comment: String? = null,
    var date: Date?,
    var expirationDate: Date?,
    var reminderDate: Date?,
    var uploaded: Boolean = false,
    var selectedTags: ArrayList<DeepBoxTag>?,
    var docScannerJson: String?,
    var documentDate: Date? = null,
    var errorMessage: String? = null,
    var size: String? = null,
    var currentlyUploading: Boolean? = null,
    var failedDueToNetworkIssue: Boolean? = null,
    var selectedBoxesNodeIds: ArrayList<String>? = null,
    var selectedBoxesTitles: ArrayList<String>? = null,
    var uploadProgress: Int? = null,
    var uploadStep: String? = null

) {
    /**
     * Returns the date field unchanged, so this is null whenever date is null.
     */
    fun getForDay(): Date? {
        return date
    }
}
