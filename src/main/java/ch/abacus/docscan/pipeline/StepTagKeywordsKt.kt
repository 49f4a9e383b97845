@file:JvmName("StepTagKeywordsKt")

package ch.abacus.docscan.pipeline

import ch.abacus.docscan.model.payloads.ScanKeyword

import kotlin.math.max
import kotlin.math.min

/**
 * Returns the allowable distance error given the length of a string.
 */
val String.allowableDistance : Int get() {
  // Worked examples: lengths 0 to 4 allow 0 edits, lengths 5 and 6 allow 1, and length 7 or more
  // is capped at 2.
  return min(2, max(0, (length - 3)/2))
}

/** Strips leading and trailing non-letter characters from a string */
fun String.stripNonAlpha(): String {
  var start = 0
  var end  = length - 1

  var startFound = false
  // The start pointer advances until it reaches a letter, then the end pointer retreats until it
  // reaches one. If there are no letters at all, start ends at end + 1 and the result is empty.
  while (start <= end) {
    val index = if (!startFound) start else end
    val isNonAlpha = !Character.isLetter(this[index])
    if (!startFound) {
      if (!isNonAlpha) {
        startFound = true
      } else {
        start++
      }
    } else {
      if (!isNonAlpha) {
        break
      }
      end--
    }
  }

  return this.substring(start, end + 1)
}

val ScanKeyword.debugDescription : String get() {
  return matchedText
}
