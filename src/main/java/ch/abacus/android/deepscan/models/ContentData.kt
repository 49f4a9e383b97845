/*
 * Bundles one page of nodes with their path, pagination details and a nullable size.
 */
package ch.abacus.android.deepscan.models

data class ContentData(
  val nodes: ArrayList<Node>?,
  val path: Path?,
  val pagination: Pagination?,
  val size: Int?
)
