/*
 * Per-page scan record holding the detected structure, image, codes, results and metadata. The
 * no-argument constructor gives a random UUID id, unknown document type, unfinished processing,
 * and a fresh structure, metadata and tag map. It leaves every other optional field null.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.docscan.model.metadata.ScanPageMetaData
import ch.abacus.docscan.model.metadata.ScanResult
import java.util.UUID

class ScanPage {
    var id: String
    var scanVersion: String?
    var pageNumber: Int?
    var processingComplete: Boolean
    var documentType: DocumentType
    var structure: ScanStructure
    var image: ScanImage?
    var qrCode: String?
    var invoiceQRCodes: List<String>?
    var esrCode: String?
    var scanResult: ScanResult?
    var groundTruth: ScanResult?
    var metadata: ScanPageMetaData
    var tagResults: MutableMap<String, List<ScanTag>> // indexed by field id
    var json: String?
    var sourceUri: String?


    constructor() {
        id = UUID.randomUUID().toString()
        scanVersion = null
        pageNumber = null
        processingComplete = false
        documentType = DocumentType.unknown
        structure = ScanStructure()
        image = null
        qrCode = null
        invoiceQRCodes = null
        esrCode = null
        scanResult = null
        groundTruth = null
        metadata = ScanPageMetaData()
        // LinkedHashMap keeps field ids in insertion order when iterated.
        tagResults = LinkedHashMap() // indexed by field id
        json = null // the canonical json

        sourceUri = null
    }

    companion object {
    }
}
