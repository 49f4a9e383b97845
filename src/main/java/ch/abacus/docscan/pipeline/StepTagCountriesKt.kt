package ch.abacus.docscan.pipeline

/**
 * Returns null for an empty list; on a tie the value whose first occurrence comes earliest wins,
 * since groupBy keeps insertion order and the sort is stable, e.g. [FR, DE, DE, FR] gives FR.
 */
fun List<String>.mode(): String? {
    // most occurring value
    // if occurring same number, take first
    return this.groupBy { it }
        .entries.sortedByDescending { it.value.size }
        .let {
            val mostOccuringCount = it.firstOrNull()?.value?.size ?: return null
            return@let it.takeWhile { it.value.size >= mostOccuringCount }
        }.firstOrNull()?.value?.firstOrNull()
}
