/*
 * Wraps one page of comments with pagination details and a nullable size value.
 */
package ch.abacus.android.deepscan.models

data class CommentData(
  val comments: ArrayList<Comment>?,
  val pagination: Pagination?,
  val size: Int?
)
