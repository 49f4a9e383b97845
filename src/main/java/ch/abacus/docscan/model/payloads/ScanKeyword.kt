/*
 * Records a keyword found in scanned text as a tagged payload, with its match score, length
 * difference, optional text-size probabilities and optional normalized form, language and location
 * type.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType
import ch.abacus.docscan.model.structure.ScanTextSize
import java.util.UUID

data class ScanKeyword(
    override val guid: String = UUID.randomUUID().toString(),
    override val payloadType: ScanPayloadType = ScanPayloadType.keyword,
    override val matchedText: String,
    val matchScore: Int,
    val lengthDiff: Int,
    val sizeProbability: Map<ScanTextSize, Float>?,
    val keyword: String,
    val keywordClass: String,
    val normalized: String?,
    val language: String?,
    val locationType: String?
) : ScanTagPayload {

    companion object {

    }
}
