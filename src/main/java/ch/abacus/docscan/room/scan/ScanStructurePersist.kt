/*
 * Stores a page's structure as compressed JSON in filesDir/jz, one "<id>.json.gz" file per page
 * id. structureJson reads that file back, and loadScanStructure parses it into structure. A page
 * with a null or empty id uses the file name "test", so such pages overwrite each other's file.
 */
package ch.abacus.docscan.room.scan

import android.content.Context
import ch.abacus.docscan.model.structure.ScanPage
import ch.abacus.docscan.model.structure.ScanStructure
import ch.abacus.docscan.serialization.ScanPageGson
import ch.abacus.docscan.util.compress
import ch.abacus.docscan.util.decompress
import com.google.gson.reflect.TypeToken
import java.io.File

fun ScanPage.persistScanStructure(context: Context) {
    val jzFolder = File(context.filesDir, "jz")
    // mkdir creates only this one level, and its result is ignored.
    if (!jzFolder.exists()) jzFolder.mkdir()

    // This also clears the field on the in-memory page, not only in the file.
    structure.lineSpatialRelationships = null

    val json = ScanPageGson.getGson().toJson(structure, object : TypeToken<ScanStructure>() {}.type)

    val fileName = if (id.isNullOrEmpty()) "test" else id
    val file = File(jzFolder, "$fileName.json.gz")
    file.writeBytes(json.compress())
}

fun ScanPage.structureJson(context: Context): String {
    val jzFolder = File(context.filesDir, "jz")
    if (!jzFolder.exists()) jzFolder.mkdir()

    val fileName = if (id.isNullOrEmpty()) "test" else id

    val file = File(jzFolder, "$fileName.json.gz")

    val json = if (file.exists()) {
        file.readBytes().decompress()
    } else {
        // With no file, an empty ScanStructure is serialized, so the caller gets valid JSON.
        ScanPageGson.getGson().toJson(ScanStructure(), object : TypeToken<ScanStructure>() {}.type)
    }

    return json
}

fun ScanPage.loadScanStructure(context: Context) {
    val json = structureJson(context)

    this.structure = ScanPageGson.getGson().fromJson(json, object : TypeToken<ScanStructure>() {}.type)
}
