/*
 * Compares scan keywords field by field and builds a short label for one.
 */
package ch.abacus.docscan.model

import ch.abacus.docscan.model.payloads.ScanKeyword
import ch.abacus.docscan.model.payloads.ScanTagPayload

fun ScanKeyword.matches(other: ScanTagPayload): Boolean {

    if (other !is ScanKeyword) return false

    // A "*" in other's field matches anything, but a "*" in this's field does not, so the check is
    // one-sided; a payload that is not a keyword never matches.
    if (this.keyword != other.keyword && other.keyword != "*") return false
    if (this.keywordClass != other.keywordClass && other.keywordClass != "*") return false
    if (this.normalized != other.normalized && other.normalized != "*") return false
    if (this.language != other.language && other.language != "*") return false
    if (this.locationType != other.locationType && other.locationType != "*") return false

    return true
}

fun ScanKeyword.description() = "Keyword $keyword class $keywordClass"
