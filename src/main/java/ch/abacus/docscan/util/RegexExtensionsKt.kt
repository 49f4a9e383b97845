@file:JvmName("RegexExtensionsKt")

package ch.abacus.docscan.util

import kotlin.text.MatchResult

/**
 * Return the capture groups for a MatchResult as strings.
 */
val MatchResult.captures: List<String>
    get() = groupValues.drop(1)
