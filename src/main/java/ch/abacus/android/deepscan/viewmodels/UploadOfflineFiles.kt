/*
 * Retries uploading an account's offline files whose earlier upload failed on the network. After
 * an optional five-second wait it reads the stored files once and sends each match to its nodes
 * via uploadFileToNodes, with its doc type, tags, comment and scanner data. Scanner files whose
 * URL lacks "documents" are first rebuilt as a PDF inside a getReceiptImages callback, and their
 * upload is launched in viewModelScope, so it may still run after this function returns.
 */
package ch.abacus.android.deepscan.viewmodels

import android.app.Application
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import ch.abacus.android.deepscan.docscanner.DocScanner
import ch.abacus.android.deepscan.models.Tuple
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.android.deepscan.utils.CustomPDFRenderer
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody

internal suspend inline fun DeepBoxViewModel.uploadOfflineFiles(startImmediately:Boolean, accountId:Long) {
  if (!startImmediately) {
    // Without startImmediately the check is postponed by 5000 ms, suspending the caller meanwhile.
    delay(5000)
  }
  AbaLog.println("checking offline files")
  // Retry only files that failed because of the network and are not being uploaded right now
  deepBoxRepository.getAllOfflineFilesWithoutFlow(accountId)
    .filter { !it.uploaded && (it.currentlyUploading == null || it.currentlyUploading == false) && it.failedDueToNetworkIssue == true }.forEach { offlineFile ->
      // Scanner files without a rendered document are rebuilt from their scan pages first
      if (offlineFile.isDocScannerFile && !offlineFile.fileUrl.contains("documents")) {
        docScanner.getReceiptImages(offlineFile.fileUrl) { receipts ->
          var pdfFile: File? = null
          // Exactly one receipt is saved as a single scanned image under its index-0 filename;
          // null, empty or multiple receipts go to the multi-image PDF branch.
          if ((receipts != null) && (receipts.size == 1)) {
            receipts.first().scanPage?.let { scanPage ->
              receipts.first().filename =
                DocScanner.getReceiptImageFilename(offlineFile.fileUrl, 0, "")
              pdfFile =
                docScanner.saveScannedImage(receipts[0].filename, scanPage)
            }
          } else {
            val scannedImages = ArrayList<Bitmap>()
            // Receipts without a scan page, or whose image can't be read, are skipped, so the PDF
            // can have fewer pages than receipts.
            receipts?.forEach { receipt ->
              receipt.scanPage?.let { scanPage ->
                docScanner.getImage(scanPage)?.let { scannedImages.add(it) }
              }
            }
            pdfFile = CustomPDFRenderer.createPDFWithMultipleImage(
              getApplication<Application>(),
              scannedImages,
              offlineFile.fileUrl
            )
          }
          // When neither branch yields a file, nothing is uploaded for this entry.
          if (pdfFile != null) {
            val requestFile = createFileBody(pdfFile!!, offlineFile.mimeType, offlineFile.boxNodeIds.size, offlineFile)
            // The upload is launched, not awaited, so the loop continues while it runs.
            viewModelScope.launch {
              uploadFileToNodes(
                offlineFile.deepBoxNodeIds,
                offlineFile.boxNodeIds,
                offlineFile.boxNodeNames,
                MultipartBody.Part.createFormData("files", offlineFile.title, requestFile),
                offlineFile.selectedDocTypeId?.let { docTypeId ->
                  offlineFile.selectedDocTypeName?.let { docTypeName ->
                    Tuple(docTypeId, docTypeName)
                  }
                },
                offlineFile.docScannerJson, offlineFile.selectedTags, offlineFile.comment,
                offlineFile
              )
            }
          }
        }
      } else {
        // Other files are uploaded straight from their stored path.
        val fileToUpload = File(offlineFile.fileUrl)
        val requestFile = createFileBody(fileToUpload, offlineFile.mimeType, offlineFile.boxNodeIds.size, offlineFile)
        // A doc type Tuple is passed only when id and name are both set, otherwise null.
        uploadFileToNodes(
          offlineFile.deepBoxNodeIds,
          offlineFile.boxNodeIds,
          offlineFile.boxNodeNames,
          MultipartBody.Part.createFormData("files", offlineFile.title, requestFile),
          offlineFile.selectedDocTypeId?.let { docTypeId ->
            offlineFile.selectedDocTypeName?.let { docTypeName ->
              Tuple(docTypeId, docTypeName)
            }
          },
          offlineFile.docScannerJson, offlineFile.selectedTags, offlineFile.comment, offlineFile
        )
      }
    }
}
