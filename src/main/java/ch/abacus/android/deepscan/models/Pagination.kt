package ch.abacus.android.deepscan.models

/**
 * Pagination of search or path.
 *
 */
data class Pagination(
        val offset: Int,
        val limit: Int
)
