/*
 * Holds one tax amount read from a scan, kept as text with its level, optional rate and matched
 * text.
 */
package ch.abacus.docscan.model.payloads

import ch.abacus.docscan.model.structure.ScanPayloadType

data class ScanTaxAmount(
    val value: String,
    val level: Level,
    val rate: String?,
    val guid: String,
    val matchedText: String,
    val payloadType: ScanPayloadType = ScanPayloadType.taxAmount,
) {
    // / Type of tax amount
    enum class Level(val rawValue: String) {
        normal("normal"),
        reduced("reduced"),
        sReduced("sReduced"),
        ;

        companion object {
            /**
             * Returns null for any unmatched string; matching is case-sensitive, so "Normal" gives
             * null.
             */
            operator fun invoke(rawValue: String) =
                Level.values().firstOrNull { it.rawValue == rawValue }
        }
    }
}
