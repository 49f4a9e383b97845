/*
 * Adds list prepend at index zero and space-joined line text for the structure step.
 */
@file:JvmName("StepExtractSparseStructureKt")

package ch.abacus.docscan.pipeline.invoice

import ch.abacus.docscan.model.structure.ScanLine

fun <T> MutableList<T>.prepend(member: T) = this.add(0, member)

fun ScanLine.text(): String {
    return this.words.joinToString(" " ) { it.text }
}
