@file:JvmName("StepTagTotalsKt")

package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanTag

/**
 * Wildcard descriptor: matches any keyword in the group total, in any language.
 */
val ScanKeyword.Companion.totals: TagDescriptor
    get() = TagDescriptor(
        ScanKeyword(
            language = "*",
            lineIndex = 0,
            wordIndex = 0,
            sizeProbability = null,
            type = "*", group = "total", keyword = "*", text = "*", normalized = "*"
        )
    )


/**
 * Matches only the issueDate keyword in the group dateTag.
 */
val ScanKeyword.Companion.issueDates: TagDescriptor
    get() = TagDescriptor(
        ScanKeyword(
            language = "*",
            lineIndex = 0,
            wordIndex = 0,
            sizeProbability = null,
            type = "*", group = "dateTag", keyword = "issueDate", text = "*", normalized = "*"
        )
    )

/**
 * Looks up this tag's text size in the keyword's size probability table; null when the payload is
 * not a keyword, the table is missing, or the size is absent.
 */
fun ScanTag.pAmountDue(totalKeyword: ScanTag): Float? =
    (totalKeyword.payload as? ScanKeyword)?.let {
        val indicator = it.sizeProbability
        indicator?.let { probabilities -> textSize?.let { size -> probabilities[size] } }
    }



val ScanDate.Companion.any: TagDescriptor
    get() = TagDescriptor(
        ScanDate(
            format = ""
        )
    )
/**
 * Matches an amount of any value and currency.
 */
val ScanAmount.Companion.any: TagDescriptor
    get() = TagDescriptor(
        ScanAmount(
            value = "*", currency = "*"
        )
    )
