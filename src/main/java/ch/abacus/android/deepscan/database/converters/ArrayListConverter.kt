/*
 * Turns a list of strings into JSON text and back, so Room can keep it in one column.
 */
package ch.abacus.android.deepscan.database.converters

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ArrayListConverter {
    @TypeConverter
    fun fromString(value: String?): ArrayList<String>? {
        // The TypeToken keeps the ArrayList<String> type that erasure would drop; a null value
        // makes Gson return null.
        val listType = object : TypeToken<ArrayList<String>>() {}.type
        return Gson().fromJson(value, listType)
    }

    @TypeConverter
    fun fromArrayList(list: ArrayList<String>?): String {
        // A null list is written as the text null, which fromString reads back as null.
        return Gson().toJson(list)
    }
}
