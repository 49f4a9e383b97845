/*
 * One path element, giving a node's ID, name and MIME type.
 */
package ch.abacus.android.deepscan.models

data class Segment(
    val nodeId: String?,
    val name:String?,
    val mimeType: String?
)
