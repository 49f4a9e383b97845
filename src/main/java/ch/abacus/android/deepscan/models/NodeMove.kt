/*
 * Carries the target parent node id for a move; it defaults to null.
 */
package ch.abacus.android.deepscan.models

data class NodeMove(
        val targetParentNodeId: String? = null)
