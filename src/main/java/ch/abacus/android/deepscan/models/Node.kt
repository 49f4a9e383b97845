/*
 * Holds one item's metadata, with nested owner, timestamps, access policy and tags, as a data
 * class.
 */
package ch.abacus.android.deepscan.models

import java.util.ArrayList

/**
 * Only type is non-null; isQueueEnabled is the sole mutable field and defaults to true when
 * omitted.
 */
data class Node(
        val nodeId: String?,
        val name: String?,
        val mimeType: String?,
        val type: String,
        val ownerUser: UserContext?,
        val created: TimeUserContext?,
        val modified: TimeUserContext?,
        val accessed: TimeUserContext?,
        val policy: NodePolicy?,
        val hasShares: Boolean?,
        val hasAccesses: Boolean?,
        val size: Int?,
        val analysisStatus: String?,
        val documentType: String?,
        val tags: ArrayList<Tag>?,
        var isQueueEnabled: Boolean? = true
){
}
