/*
 * A shared location as an ordered, nullable list of Segment entries.
 */
package ch.abacus.android.deepscan.models

data class SharedPath(
    val path: ArrayList<Segment>?
)
