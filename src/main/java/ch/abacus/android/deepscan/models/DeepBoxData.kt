/*
 * Wraps a page of DeepBox entries with pagination; size, unlike the other fields, is non-null.
 */
package ch.abacus.android.deepscan.models

data class DeepBoxData(
  val deepBoxes: ArrayList<DeepBox>?,
  val pagination: Pagination?,
  val size: Int
)
