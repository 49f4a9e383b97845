/*
 * Maps a document type id to a display name from a fixed table of four entries. Nothing is loaded,
 * so an unknown id gets null or the id itself.
 */
package ch.abacus.android.deepscan.utils

import ch.abacus.android.deepscan.models.LocalDocType

/**
 * Names of the document types the scanner assigns (DocScanner's "invoice", "receipt", "other",
 * "unknown"), in the app's three languages.
 */
class DeepBoxDocTypeHandler {

    private val docTypes = listOf(
        LocalDocType("invoice", "Rechnung", "Facture", "Invoice", null, null),
        LocalDocType("receipt", "Quittung", "Reçu", "Receipt", null, null),
        LocalDocType("other", "Anderes", "Autre", "Other", null, null),
        LocalDocType("unknown", "Unbekannt", "Inconnu", "Unknown", null, null)
    )

    /**
     * The name of the type in the language ("de", "fr", else English); null for an unknown id.
     */
    fun getLocalStringToId(id: String?, language: String): String? {
        // Ids match ignoring case, e.g. "RECEIPT" finds the receipt entry; a null id matches
        // nothing.
        val docType = docTypes.find { it.id.equals(id, ignoreCase = true) } ?: return null
        // The language must match exactly, so "DE" or "de-CH" gives English.
        return when (language) {
            "de" -> docType.nameGerman
            "fr" -> docType.nameFrench
            else -> docType.nameEnglish
        }
    }

    /**
     * The English name of a known type, else the id itself as the server sent it.
     */
    fun getDocTypeAccordingToId(id: String?): String? =
        docTypes.find { it.id.equals(id, ignoreCase = true) }?.nameEnglish ?: id
}
