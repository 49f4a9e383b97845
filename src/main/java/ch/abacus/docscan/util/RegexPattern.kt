package ch.abacus.docscan.util

import ch.abacus.docscan.model.structure.ScanPayloadType

/**
 * Represents a matchable way to retrieve a payload from a text
 *
 * @property payloadType defines which payload type is retrieved
 * @property searchPattern contains the regex search pattern
 * @property numericReplace enables/disables replacement of characters to numeric representations
 * @property options are internal options of [Regex],
 * @property regex is the composed [Regex] from parameters [searchPattern] and [options]
 */
data class RegexPattern(
  val payloadType: ScanPayloadType,
  val searchPattern: String,
  val numericReplace: Boolean = false,
  val options: Set<RegexOption> = emptySet(),
  private var regex: Regex = Regex(searchPattern, options)
) {
  /**
   * With numericReplace set, the cleaned text is tried first and the raw text only when that finds
   * nothing; without it only the raw text is searched.
   */
  fun match(text: String): MatchResult? {
    if (numericReplace) { // Application of fixBadNumerics will replace digit-like letters
      val match = regex.find(text.fixBadNumerics())
      if (match != null) {
        return match
      }
    }

    // Also the fallback when the cleaned text has no match, so a hit is never lost by the
    // digit-like letter replacement.
    return regex.find(text)
  }
}
