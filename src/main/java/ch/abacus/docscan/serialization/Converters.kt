/*
 * Room type converters that store a ScanPage column as JSON. They use a plain Gson, not
 * ScanPageGson, so the exclusion strategy and tag adapters do not apply here.
 */
package ch.abacus.docscan.serialization

import androidx.room.TypeConverter
import ch.abacus.docscan.model.structure.ScanPage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class Converters {
    /**
     * The reified type lets the TypeToken keep T's full generic type.
     */
    private inline fun <reified T> Gson.fromJson(json: String): T = this.fromJson(json, object : TypeToken<T>() {}.type)

    @TypeConverter
    fun fromScanPage(scanPage: ScanPage): String {
        return Gson().toJson(scanPage)
    }

    @TypeConverter
    fun toScanPage(json: String): ScanPage {
        return Gson().fromJson(json)
    }
}
