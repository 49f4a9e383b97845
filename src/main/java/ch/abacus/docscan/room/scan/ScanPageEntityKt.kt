/*
 * Lets a ScanPage be turned directly into its Room row for a given session.
 */
@file:JvmName("ScanPageEntityKt")

package ch.abacus.docscan.room.scan

import ch.abacus.docscan.model.structure.ScanPage

fun ScanPage.entity(sessionGuid: String): ScanPageEntity {
    return ScanPageEntity(this, sessionGuid)
}
