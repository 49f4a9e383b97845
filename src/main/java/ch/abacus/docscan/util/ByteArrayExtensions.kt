package ch.abacus.docscan.util

import ch.abacus.docscan.ux.main.DataTypeId

/**
 * Liefert die ersten 1000 Bytes des ByteArrays als hex-encoded String
 */
fun ByteArray.hexEncodedString(maxLength: Int) =
    this.take(1000)
        .asIterable()
        .joinToString("") { "%02X".format(it) }


/**
 * Liefert den File-Type anhand der ersten Bytes des ByteArrays
 */
fun ByteArray.contentType(): DataTypeId {

    // Every format below is recognized from at most the first 8 bytes, which is 16 hex characters.
    val s = this.hexEncodedString(20)
    return when {
            s.startsWith("25504446") -> DataTypeId.idPdf
            s.startsWith("89504E470D0A1A0A") -> DataTypeId.idPng
            s.startsWith("FFD8FF") -> DataTypeId.idJpg
            // Checked after the JPEG signature, so a JPEG header always resolves to idJpg.
            s.startsWith("EFBFBD") -> DataTypeId.idJfif
            else -> DataTypeId.idUnknown
        }
}
