/*
 * Bundles a node with its path, share data and thumbnail URL, all nullable.
 */
package ch.abacus.android.deepscan.models

data class NodeInfo(
        val node: Node?,
        val path: Path?,
        val nodeShareData: ShareData?,
        val thumbnailUrl: String?
){
}
