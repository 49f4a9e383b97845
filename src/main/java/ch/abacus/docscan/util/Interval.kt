/*
 * Span from start to end; length goes negative if end precedes start.
 */
package ch.abacus.docscan.util

data class Interval(val start: Float = 0f, val end: Float = 0f) {
    val length get() = end - start
}
