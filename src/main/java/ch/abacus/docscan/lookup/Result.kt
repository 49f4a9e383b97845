/*
 * Holds one place's address components, international phone number, name and type tags, with
 * snake_case JSON keys mapped by Gson.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class Result (
        @SerializedName("address_components") val addressComponents : List<AddressComponent>,
        @SerializedName("international_phone_number") val internationalPhoneNumber : String,
        val name : String,
        val types : List<String>
)
