/*
 * Bundles an n-gram, a tag, the page structure and a guid string into one value with data-class
 * equality.
 */
package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.structure.ScanNGram
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.model.structure.ScanTag

data class RuleInput(
    val ngram: ScanNGram,
    val tag: ScanTag,
    val structure: ScanStructure,
    val guid: String
)
