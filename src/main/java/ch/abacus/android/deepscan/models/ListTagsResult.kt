/*
 * Groups a mutable list of Tag values with nullable pagination and a nullable size that defaults
 * to 0.
 */
package ch.abacus.android.deepscan.models

data class ListTagsResult(
    val tag: ArrayList<Tag>,
    val pagination:Pagination?,
    val size:Int?=0)
