/*
 * Builds the TagDescriptor patterns that pipeline rules match tags against, with "*" in fields the
 * pattern leaves open, plus a helper that scores a tag against a keyword's size probabilities. The
 * totals pattern fixes only the keyword class, while issueDates also fixes the keyword.
 */
@file:JvmName("StepTagTotalsKt")

package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.TagDescriptor
import ch.abacus.docscan.model.payloads.ScanAmount
import ch.abacus.docscan.model.payloads.ScanDate
import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.structure.ScanTag

/**
 * Wildcard descriptor: matches any keyword of the class total, in any language.
 */
val ScanKeyword.Companion.totals: TagDescriptor
    get() = TagDescriptor(
        ScanKeyword(
            language = "*",
            matchScore = 0,
            lengthDiff = 0,
            sizeProbability = null,
            locationType = "*", keywordClass = "total", keyword = "*", matchedText = "*", normalized = "*"
        )
    )


/**
 * Matches only the issueDate keyword of the class dateTag.
 */
val ScanKeyword.Companion.issueDates: TagDescriptor
    get() = TagDescriptor(
        ScanKeyword(
            language = "*",
            matchScore = 0,
            lengthDiff = 0,
            sizeProbability = null,
            locationType = "*", keywordClass = "dateTag", keyword = "issueDate", matchedText = "*", normalized = "*"
        )
    )

/**
 * Yields null if the other tag's payload is not a ScanKeyword, the keyword has no sizeProbability,
 * or this tag has no textSize; otherwise this tag's textSize indexes the keyword's probabilities.
 */
fun ScanTag.pAmountDue(totalKeyword: ScanTag): Float? =
    (totalKeyword.payload as? ScanKeyword)?.let {
        val indicator = it.sizeProbability
        indicator?.let { probabilities -> textSize?.let { size -> probabilities[size] } }
    }



val ScanDate.Companion.any: TagDescriptor
    get() = TagDescriptor(
        ScanDate(
            matchedText = ""
        )
    )
/**
 * StepTagTotals uses this pattern, with value and currency both left as "*", in its amount-due
 * rule's tagExists check.
 */
val ScanAmount.Companion.any: TagDescriptor
    get() = TagDescriptor(
        ScanAmount(
            value = "*", currency = "*"
        )
    )
