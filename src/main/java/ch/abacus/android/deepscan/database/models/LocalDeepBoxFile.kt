/*
 * Room entity for one file waiting to be uploaded, or already uploaded. Each row holds the target
 * node ids and names, the document type, tags and dates chosen for it, any scanner JSON, and
 * upload state such as progress, step, error text and the network-failure flag. Room can store the
 * list, Date and tag columns only through type converters.
 */
package ch.abacus.android.deepscan.database.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ch.abacus.android.deepscan.models.DeepBoxTag
import java.util.Date

/**
 * With autoGenerate, an insert with id 0 gets a fresh id. The nodeId property is stored in the
 * column "node_is", so raw queries must use that name.
 */
@Entity(tableName = "deepbox_file")
class LocalDeepBoxFile(
    @PrimaryKey(autoGenerate = true)
    val id: Long,
    @ColumnInfo(name = "deepbox_node_ids") val deepBoxNodeIds: ArrayList<String>,
    @ColumnInfo(name = "box_node_ids") val boxNodeIds: ArrayList<String>,
    @ColumnInfo(name = "box_node_names") val boxNodeNames: ArrayList<String>,
    @ColumnInfo(name = "node_is") var nodeId: String,
    @ColumnInfo(name = "file_url") val fileUrl: String,
    val title: String,
    @ColumnInfo(name = "deepbox_account_id") val deepBoxAccountId: Long = 0L,
    @ColumnInfo(name = "is_docscanner_file") val isDocScannerFile: Boolean = false,
    @ColumnInfo(name = "mime_type") val mimeType: String?,
    @ColumnInfo(name = "selected_doctype_id") val selectedDocTypeId: String?,
    @ColumnInfo(name = "selected_doctype_name") val selectedDocTypeName: String?,
    val comment: String? = null,
    var date: Date?,
    @ColumnInfo(name = "expiration_date") var expirationDate: Date?,
    @ColumnInfo(name = "reminder_date") var reminderDate: Date?,
    var uploaded: Boolean = false,
    @ColumnInfo(name = "selected_tags") var selectedTags: ArrayList<DeepBoxTag>?,
    @ColumnInfo(name = "docscanner_json") var docScannerJson: String?,
    @ColumnInfo(name = "document_date") var documentDate: Date? = null,
    @ColumnInfo(name = "error_message") var errorMessage: String? = null,
    var size: String? = null,
    var currentlyUploading: Boolean? = null,
    @ColumnInfo(name = "failed_due_network_issue") var failedDueToNetworkIssue: Boolean? = null,
    @ColumnInfo(name = "selected_boxes_node_ids") var selectedBoxesNodeIds: ArrayList<String>? = null,
    @ColumnInfo(name = "selected_boxes_titles") var selectedBoxesTitles: ArrayList<String>? = null,
    @ColumnInfo(name = "upload_progress") var uploadProgress: Int? = null,
    @ColumnInfo(name = "upload_step") var uploadStep: String? = null

) {
    // It has no backing field, so it is not a column. It always returns date, including null.
    val forDay: Date?
        get() = date
}
