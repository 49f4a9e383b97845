package ch.abacus.android.deepscan.models

import java.util.ArrayList

/**
 * PathData of a Node in the Ecm.
 *
 */
data class PathData(
        val nodes: ArrayList<Node>?,
        val path: Path?,
        val pagination: Pagination?,
        val size: Int?
)
