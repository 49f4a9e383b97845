/*
 * Lists the two document kinds with their raw strings; invoke looks one up by exact,
 * case-sensitive match, or returns null.
 */
package ch.abacus.docscan.shallowdb

enum class SDDocumentType(val rawValue: String) {
    receipt("receipt"),
    invoice("invoice");

    companion object {

        operator fun invoke(rawValue: String): SDDocumentType? {
            for (e in values()) {
                if (e.rawValue == rawValue) return e
            }
            return null
        }
    }
}
