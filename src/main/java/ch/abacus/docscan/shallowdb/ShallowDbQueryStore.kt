/*
 * Keeps one gzip-compressed JSON file per scan session in the app's files directory under
 * shallowDb, named after the session GUID with ".sdb.gz". updateQueryForScanSession builds JSON
 * from scan pages and writes that file, and queryForScanSession reads it back as text for the
 * client's analysis requests. Invoice updates merge into the content stored before, so they depend
 * on the previous write for the same GUID.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress
import java.io.File
import org.koin.core.component.KoinComponent

class ShallowDbQueryStore : KoinComponent {

    companion object {
        fun updateQueryForScanSession(
            scanSessionGuid: String,
            scanPages: List<ScanPage>,
            context: Context
        ) {
            var fileContentToStore: String? = null
            val docTypes = mutableListOf<DocumentType?>()
            for (scanPage in scanPages) {
                docTypes.add(scanPage?.documentType)
            }
            // The first page typed as invoice or receipt picks the format. If no page has either
            // type, nothing is written and any existing file stays as it is.
            val documentType: DocumentType? =
                docTypes.firstOrNull { listOf(DocumentType.invoice, DocumentType.receipt).contains(it) }
            if (documentType != null) {
                if (documentType == DocumentType.receipt) {
                    // The receipt JSON is built from the list's first page even when the receipt
                    // type sat on a later page, and it fully replaces the stored content.
                    val receiptJson = ScanStructureAdapter(scanPages.firstOrNull()!!).json()
                    fileContentToStore = receiptJson
                } else if (documentType == DocumentType.invoice) {
                    var scanPagesAdapter = ScanPagesAdapter.fromJson(
                        ShallowDbQueryStore.queryForScanSession(
                            scanSessionGuid,
                            context
                        )
                    )
                    // Example: a first scan [A, null, C] is stored as [A, C], since mapNotNull
                    // drops nulls. A later update [X, null, Y] against a stored [A, B, C] replaces
                    // indexes 0 and 2 and keeps B.
                    val invoiceJson = if (scanPagesAdapter == null) {
                        // initial invoice scan results
                        scanPagesAdapter = ScanPagesAdapter(scanPages.mapNotNull { it })
                        scanPagesAdapter.json()
                    } else {
                        scanPages.forEachIndexed { index, page ->
                            if (page != null) {
                                scanPagesAdapter.updatePageAtIndex(index, page)
                            }
                        }
                        scanPagesAdapter.json()
                    }
                    fileContentToStore = invoiceJson
                }

                if (fileContentToStore == null) return
                val filesDir = context.filesDir
                val directory = File(filesDir, "shallowDb")
                // mkdir creates only the shallowDb level, which is enough because Android creates
                // filesDir before returning it.
                if (!directory.exists()) {
                    directory.mkdir()
                }
                val gzipFileName = "$scanSessionGuid.sdb.gz"
                val gzipFile = File(directory, gzipFileName)
                gzipFile.writeBytes(
                    fileContentToStore.compress()
                )
            }
        }

        fun queryForScanSession(scanSessionGuid: String, context: Context): String? {
            val fileDir = File(context.filesDir, "shallowDb")
            // The directory is created even on a pure read, so it exists before any later write.
            if(!fileDir.exists()) {
                fileDir.mkdir()
            }
            val gzipFile = File(fileDir, "$scanSessionGuid.sdb.gz")

            // A missing file means nothing was stored for this GUID. The invoice merge then starts
            // fresh, and the client skips the request.
            return if (gzipFile.exists()) {
                gzipFile.readBytes().decompress()
            } else {
                null
            }
        }
    }
}
