/*
 * Room row for one scan page, linked to its ScanSession through session_guid. The second
 * constructor flattens a ScanPage into columns and stores metadata, perimeter, tag results, ground
 * truth and scan result as JSON strings. getScanPage rebuilds a ScanPage by parsing those strings
 * back. A null qrCode or esrCode is stored as an empty string and turned back into null on read.
 */
package ch.abacus.docscan.room.scan

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.PrimaryKey
import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanImage
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanTag
import ch.abacus.docscan.serialization.ScanPageGson
import ch.abacus.docscan.session.ScanSession
import ch.abacus.documentscanner.model.structure.CGPoint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Each row's session_guid must name an existing session guid.
 */
@Entity(
    tableName = "scan_pages",
    foreignKeys = [ForeignKey(entity = ScanSession::class, parentColumns = ["guid"], childColumns = ["session_guid"])]
)
class ScanPageEntity {
    @PrimaryKey
    lateinit var guid: String
    @ColumnInfo(name = "source_uri")
    lateinit var sourceUri: String
    /**
     * This "[]" default stays when the perimeter fails validation, so reading it back gives an
     * empty point list.
     */
    @ColumnInfo(name = "perimeter_json")
    var perimeterJson: String = "[]"
    @ColumnInfo(name = "metadata_json")
    lateinit var metadataJson: String
    @ColumnInfo(name = "structure_json")
    lateinit var structureJson: String
    @ColumnInfo(name = "document_type")
    var documentType: Int = DocumentType.receipt.rawValue
    @ColumnInfo(name = "processing_completed")
    var processingComplete: Boolean = false
    @ColumnInfo(name = "tag_results_json")
    lateinit var tagResultsJson: String
    @ColumnInfo(name = "qr_code")
    lateinit var qrCode: String
    @ColumnInfo(name = "esr_code")
    lateinit var esrCode: String
    @ColumnInfo(name = "ground_truth_json")
    lateinit var groundTruthJson: String
    @ColumnInfo(name = "scan_result_json")
    lateinit var scanResultJson: String

    /**
     * Indexing session_guid lets lookups and foreign-key checks by session avoid a full table
     * scan.
     */
    @ColumnInfo(name = "session_guid", index = true)
    lateinit var sessionGuid: String

    /**
     * Room uses this no-arg constructor, and the lateinit fields stay unset until Room fills each
     * column.
     */
    constructor()
    constructor(scanPage: ScanPage, sessionGuid: String) {
        // TODO - Eliminate the need for an empty constructor ie. get rid of lateinits
        this.sessionGuid = sessionGuid
        documentType = scanPage.documentType.rawValue
        guid = scanPage.id
        sourceUri = scanPage.sourceUri ?: ""
        qrCode = scanPage.qrCode ?: ""
        esrCode = scanPage.esrCode ?: ""
        metadataJson = ScanPageGson.getGson().toJson(scanPage.metadata, ScanPageMetaData::class.java)
        // The perimeter is stored only when it is non-null and every point's x is finite. For
        // example, one point with x = NaN keeps "[]".
        if (scanPage.image?.validatePerimeter() == true) {
            perimeterJson = ScanPageGson.getGson().toJson(scanPage.image?.perimeter, List::class.java)
        }
        // The structure is never serialized: it is always stored empty, and getScanPage does not
        // read it.
        structureJson = ""
        processingComplete = scanPage.processingComplete
        tagResultsJson = ScanPageGson.getGson().toJson(scanPage.tagResults, object: TypeToken<Map<String, List<ScanTag>>>() {}.type)
        // Ground truth and scan result are written with a default Gson but read in getScanPage
        // with ScanPageGson. A null value is written as "null", which parses back to null.
        groundTruthJson = Gson().toJson(scanPage.groundTruth, ScanResult::class.java)
        scanResultJson = Gson().toJson(scanPage.scanResult, ScanResult::class.java)
    }

    companion object {
        /**
         * The reified T lets TypeToken capture the full generic type, such as List<CGPoint>, which
         * a plain class literal would erase.
         */
        inline fun <reified T> fromJson(json: String): T {
            return ScanPageGson.getGson().fromJson(json, object : TypeToken<T>() {}.type)
        }

        inline fun <reified T> toJson(obj: T): String {
            return ScanPageGson.getGson().toJson(obj, object : TypeToken<T>() {}.type)
        }
    }

    @Ignore
    fun getScanPage(): ScanPage {
        return ScanPage().apply {
            processingComplete = this@ScanPageEntity.processingComplete
            // When DocumentType yields null for a stored raw value, the page falls back to
            // unknown.
            documentType = DocumentType(this@ScanPageEntity.documentType) ?: DocumentType.unknown
            id = this@ScanPageEntity.guid
            sourceUri = this@ScanPageEntity.sourceUri
            metadata = ScanPageGson.getGson().fromJson(this@ScanPageEntity.metadataJson, object : TypeToken<ScanPageMetaData>() {}.type)
            qrCode = if (this@ScanPageEntity.qrCode.isNotEmpty()) this@ScanPageEntity.qrCode else null
            esrCode = if (this@ScanPageEntity.esrCode.isNotEmpty()) this@ScanPageEntity.esrCode else null
            // Only the perimeter is restored here, because the image bytes are not part of the
            // row.
            image = ScanImage().apply {
                perimeter = ScanPageGson.getGson().fromJson(this@ScanPageEntity.perimeterJson, object : TypeToken<List<CGPoint>>() {}.type)
            }
            tagResults = ScanPageGson.getGson().fromJson(this@ScanPageEntity.tagResultsJson, object : TypeToken<Map<String, List<ScanTag>>>() {}.type)
            groundTruth = ScanPageGson.getGson().fromJson(this@ScanPageEntity.groundTruthJson, object : TypeToken<ScanResult>() {}.type)
            scanResult =  ScanPageGson.getGson().fromJson(this@ScanPageEntity.scanResultJson, object : TypeToken<ScanResult>() {}.type)
        }

    }
}
