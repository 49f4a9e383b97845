/*
 * Serializes a page through ScanPageGson, so its exclusions and adapters apply.
 */
package ch.abacus.docscan.serialization

import ch.abacus.docscan.model.structure.ScanPage

fun ScanPage.json(): String {
    return ScanPageGson.getGson().toJson(this, ScanPage::class.java)
}
