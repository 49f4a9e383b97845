package ch.abacus.android.deepscan.models

import java.util.ArrayList

/**
 * Path of a Node in the Ecm.
 *
 */
data class Path(
        val segments: ArrayList<PathSegment>?
)
