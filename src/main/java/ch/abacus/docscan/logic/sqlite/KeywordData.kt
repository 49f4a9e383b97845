/*
 * Holds one row of the keywords table as built by DatabaseAccess.getKeywords, with one probability
 * for each ScanTextSize.
 */
package ch.abacus.docscan.logic.sqlite

import ch.abacus.docscan.model.structure.ScanTextSize

class KeywordData(
    val keyword: String,
    val keywordClass: String,
    val normalized: String?,
    val language: String?,
    val locationType: String?,
    val sizeProbability: Map<ScanTextSize, Float>?
)
