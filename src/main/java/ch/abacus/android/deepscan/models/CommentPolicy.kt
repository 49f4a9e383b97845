/*
 * Two nullable flags stating whether a comment may be purged or edited.
 */
package ch.abacus.android.deepscan.models

data class CommentPolicy(
  val canPurge: Boolean?,
  val canEdit: Boolean?
)
