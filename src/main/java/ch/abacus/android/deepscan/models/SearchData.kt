package ch.abacus.android.deepscan.models

import java.util.ArrayList

/**
 * SearchData of the Ecm.
 *
 */
data class SearchData(
        val items: ArrayList<SearchItem>?,
        val pagination: Pagination?
)
