/*
 * One part of an address parsed by Gson, with the JSON keys long_name and short_name mapped to
 * camel-case fields.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class AddressComponent(
    @SerializedName("long_name") val longName: String,
    @SerializedName("short_name") val shortName: String,
    val types: List<String>
)
