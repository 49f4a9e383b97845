/*
 * Holds a probability plus graph text and in- and out-node names.
 */
package ch.abacus.docscan.pipeline

data class RuleResult(
    val probability: Float,
    val graphText: String,
    val inNode: String,
    val outNode: String
)
