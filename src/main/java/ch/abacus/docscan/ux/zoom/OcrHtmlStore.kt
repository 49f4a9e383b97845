/*
 * Caches each page's OCR HTML as a gzip-compressed file named by the page id in the app's private
 * html folder. storeOcrHtmlForScanPage builds the HTML with HtmlBuilder and writes it, and the
 * id-based ocrHtmlForScanPage reads it back, so a page can show OCR text only after it has been
 * stored.
 */
package ch.abacus.docscan.ux.zoom

import android.content.Context
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress
import java.io.File

class OcrHtmlStore {
    companion object {
        private fun ocrHtmlForScanPage(scanPage: ScanPage, context: Context): String? {
            val htmlBuilder = HtmlBuilder()
            return htmlBuilder.scanPage(scanPage)
        }

        @ExperimentalUnsignedTypes
        fun storeOcrHtmlForScanPage(scanPage: ScanPage, context: Context) {
            HtmlBuilder().apply {
                ocrHtmlForScanPage(scanPage, context)?.let {
                    val htmlDir = File(context.filesDir, "html")
                    if (!htmlDir.exists()) {
                        htmlDir.mkdir()
                    }
                    // Nothing is written when the page has no recognised lines, because the
                    // builder then returns null; an existing file for the same id is overwritten.
                    File(htmlDir, scanPage.id + ".html.gz").writeBytes(it.compress())
                }
            }
        }

        @ExperimentalUnsignedTypes
        fun ocrHtmlForScanPage(scanPageId: String, context: Context): String? {
            val htmlDir = File(context.filesDir, "html")
            if (!htmlDir.exists()) {
                htmlDir.mkdir()
            }
            // A page whose file was never stored yields null rather than an error.
            return with(File(htmlDir, "$scanPageId.html.gz")) {
                if (exists()) {
                    readBytes().decompress()
                } else {
                    null
                }
            }
        }
    }
}
