/*
 * Holds one comment with its id, created and modified stamps, permissions and text, all nullable.
 */
package ch.abacus.android.deepscan.models

data class Comment(
  val commentId: String?,
  val created: TimeUserContext?,
  val modified: TimeUserContext?,
  val commentPolicy: CommentPolicy?,
  val text: String?
)
