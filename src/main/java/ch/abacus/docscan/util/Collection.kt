/*
 * Turns List.indexOf's -1 for a missing element into null.
 */
package ch.abacus.docscan.util

fun <T> List<T>.indexOfOrNull(e: T): Int? {
    val index = indexOf(e)
    return if (index == notFound) null else index
}

const val notFound = -1
