/*
 * Turns pattern strings into Regex objects, compiled without any options.
 */
@file:JvmName("RegexStringKt")

package ch.abacus.docscan.util

fun String.regex(): Regex = Regex(this)
