/*
 * Two nullable permission flags, where null is distinct from false.
 */
package ch.abacus.android.deepscan.models

data class SharePolicy(
    val canDelete: Boolean?,
    val canEdit: Boolean?
)
