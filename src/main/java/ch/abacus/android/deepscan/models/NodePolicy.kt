/*
 * Lists per-node permission flags as nullable booleans, so each can be true, false or absent.
 */
package ch.abacus.android.deepscan.models

/**
 * No flag has a default, so a missing value stays null rather than false.
 */
data class NodePolicy(
        val canListChildren: Boolean?,
        val canAddChildren: Boolean?,
        val canMoveWithinBox: Boolean?,
        val canMoveOutOfBox: Boolean?,
        val canDelete: Boolean?,
        val canPurge: Boolean?,
        val canRevert: Boolean?,
        val canDownload: Boolean?,
        val canReadNodeInfo: Boolean?,
        val canRename: Boolean?,
        val canShare: Boolean?,
        val canComment: Boolean?,
        val canMoveToInbox: Boolean?
){
}
