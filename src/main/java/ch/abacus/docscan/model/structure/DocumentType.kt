package ch.abacus.docscan.model.structure

/**
 * The `DocumentType` enum represents the different types of documents that can be scanned.
 * It can be one of the following: invoice, receipt, other, or unknown.
 */
enum class DocumentType(val rawValue: Int) {
    invoice(0),
    receipt(1),
    other(2),
    unknown(3),
    ;

    companion object {
        /**
         * Maps a stored integer back to its type; integers outside 0 to 3 give null, not unknown.
         */
        operator fun invoke(rawValue: Int) =
            DocumentType.values().firstOrNull { it.rawValue == rawValue }
    }
}
