/*
 * Guesses whether a scanned page is an invoice or a receipt from two layout heuristics. The first
 * is the page aspect ratio, and the second is how many average word widths fit across the page;
 * each adds at most one weighted hint. The hints are summed into a signed invoice score, which
 * together with allowedDocTypes picks the page's document type. The step then appends follow-up
 * work to the pipeline: the invoice or receipt steps when processResult is set, otherwise just a
 * completion step. Finally it calls completed().
 */
package ch.abacus.docscan.pipeline

import android.content.Context
import ch.abacus.docscan.model.structure.DocumentType
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.room.scan.ScanPageRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class StepDetectDocumentType(scanPage: ScanPage,
                            context: Context,
                            sessionGuid: String,
                            val allowedDocTypes: List<DocumentType>,
                            private val processResult: Boolean = false): BasePipelineStep(
    scanPage,
    context,
    sessionGuid
), KoinComponent {

    private val scanPageRepository: ScanPageRepository by inject()

    override fun main() {
        val size = scanPage.structure.frame.size
        // Without a page size neither heuristic can run, so the page is marked unknown and goes
        // straight to completion.
        if (size == null) {
            scanPage.documentType = DocumentType.unknown
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
            completed()
            return
        }

        // Step 1: Analyze aspect ratio of the page
        var docTypeHints: MutableList<DocTypeHint> = emptyList<DocTypeHint>().toMutableList()
        // Height over width. Receipt thresholds are checked first, so a tall page never also gets
        // an invoice hint, and ratios from 1.6 up to 1.7 add no hint.
        val ratio = size.height / size.width
        if (ratio > 2.2) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.receipt))
        } else if (ratio > 1.7) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.receipt))
        } else if (ratio < 1.2) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.invoice))
        } else if (ratio < 1.6) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.invoice))
        }

        // Step 2: Analyze word size
        val wordWidths = structure.words.map { it.frame.size.width }
        // With no words this is 0.0 divided by 0, giving NaN, so every comparison below is false
        // and no word-width hint is added.
        val averageWordWidth = wordWidths.sum().toDouble() / structure.words.size
        val wordWidthsAcrossPage = size.width / averageWordWidth
        // Fewer, wider words suggest a receipt. A value of exactly 12 matches no branch and adds
        // no hint.
        if (wordWidthsAcrossPage < 6) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.receipt))
        } else if (wordWidthsAcrossPage < 12) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.receipt))
        } else if (wordWidthsAcrossPage > 17) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.definite, DocTypeHint.DocType.invoice))
        } else if (wordWidthsAcrossPage > 12) {
            docTypeHints.add(DocTypeHint(DocTypeHint.Strength.maybe, DocTypeHint.DocType.invoice))
        }

        // Compute invoice "score"
        val scores = docTypeHints.map {
            // Definite hints weigh 10 and maybe hints 4, positive for invoice and negative for
            // receipt. For example, a maybe invoice from the ratio (+4) plus a definite receipt
            // from word width (-10) scores -6.
            val absScore = if (it.strength == DocTypeHint.Strength.definite) 10 else 4
            val sign = if (it.docType == DocTypeHint.DocType.invoice) 1 else -1
            absScore * sign
        }
        val invoiceScore = scores.sum()
        print("Invoice score: $invoiceScore")
        // A score of zero, including the case with no hints at all, does not count as an invoice.
        if (invoiceScore > 0 && allowedDocTypes.contains(DocumentType.invoice)) {
            scanPage.documentType = DocumentType.invoice
            if (processResult) {
                pipeline?.addInvoiceSteps(scanPage, context, sessionGuid)
            } else {
                pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
            }
        } else if (allowedDocTypes.contains(DocumentType.receipt)) {
            scanPage.documentType = DocumentType.receipt
            if (processResult) {
                pipeline?.addReceiptSteps(scanPage, context, sessionGuid)
            } else {
                pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
            }
        } else if (allowedDocTypes.contains(DocumentType.other)) {
            scanPage.documentType = DocumentType.other
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
        } else {
            scanPage.documentType = DocumentType.unknown
            pipeline?.add(StepCompletion(scanPage, context, sessionGuid))
        }

        completed()
    }

    /**
     * One heuristic's verdict, turned into a signed weight when the score is computed.
     */
    data class DocTypeHint(val strength: Strength, val docType: DocType) {
        enum class Strength {
            definite, maybe
        }
        enum class DocType {
            receipt, invoice
        }
    }

    /**
     * Equality ignores all state, so any two instances of this class are equal and, via the class
     * hash, share a hash code.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        return true
    }

    override fun hashCode(): Int {
        return javaClass.hashCode()
    }
}
