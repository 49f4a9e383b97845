package ch.abacus.android.deepscan.docscanner

import ch.abacus.docscan.model.structure.ScanPage

data class ScannedDocumentItem(
    var filename: String? = null,
    var sessionId: String? = null,
    var pageId: String? = null,
    var qrCode: Boolean = false,
    var esrCode: Boolean = false,
    var scanPage: ScanPage? = null
) {

    // Two items are the same document when their file names match
    override fun equals(other: Any?): Boolean {
        if (other is ScannedDocumentItem) {
            // Comparison is case-sensitive. Two items whose filenames are both null count as
            // equal, and all other fields are ignored.
            return filename.equals(other.filename, ignoreCase = false)
        }
        return false
    }
}
