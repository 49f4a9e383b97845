/*
 * Holds one search result node with its type, modification details, policy, size and parent path.
 */
package ch.abacus.android.deepscan.models

data class SearchItem(
    val nodeId: String?,
    val name: String?,
    val mimeType: String?,
    val type: String?,
    val modified: TimeUserContext?,
    val nodePolicy: NodePolicy?,
    val size: Int?,
    val parentPath: Path?
)
