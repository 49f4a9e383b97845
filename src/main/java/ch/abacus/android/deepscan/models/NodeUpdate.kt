package ch.abacus.android.deepscan.models

/**
 * NodeUpdate is used to update a Node.
 *
 */
data class NodeUpdate(
        val name: String?,
        val parentNodeIdModified: Boolean? = null,
        val parentNodeId: String? = null,
	val analysisStatus: String? = null
)
