package ch.abacus.android.deepscan.models

import java.util.ArrayList

/**
 * NodePost is used to create Nodes in the Ecm
 *
 */
data class NodePost(
        val files: ArrayList<String>?
)
