/*
 * Turns a list of DeepBoxTag into JSON text and back with Gson, so a tag list fits one column.
 */
package ch.abacus.android.deepscan.database.converters

import androidx.room.TypeConverter

import ch.abacus.android.deepscan.models.DeepBoxTag

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class TagConverter {
    @TypeConverter
    fun fromString(value: String?): ArrayList<DeepBoxTag>? {
        // Gson fills each tag from JSON fields matching its field names.
        val listType: Type = object : TypeToken<ArrayList<DeepBoxTag>>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<DeepBoxTag>?): String {
        // A new Gson per call; null becomes the text null and reads back as null.
        return Gson().toJson(list)
    }
}
