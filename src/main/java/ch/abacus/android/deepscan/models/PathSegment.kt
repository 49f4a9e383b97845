package ch.abacus.android.deepscan.models

/**
 * PathSegment of a Node in the Ecm.
 *
 */
data class PathSegment(
        val nodeId: String?,
        val name: String?,
        val mimeType: String?,
        val type: String?,
        val policy: NodePolicy?,
        val hasShares: Boolean?
)
