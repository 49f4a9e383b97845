/*
 * Enumerates known document data types, each paired with a string identifier.
 */
package ch.abacus.docscan.ux.main

enum class DataTypeId(value: String) {
    idPdf("ID_PDF"),
    idPng("ID_PNG"),
    idJpg("ID_JPEG"),
    idJfif("ID_JFIF"),
    idUnknown("ID_UNKNOWN")
}
