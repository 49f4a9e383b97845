/*
 * Holds a place-details JSON reply parsed by Gson: attributions, one Result and a status string.
 */
package ch.abacus.docscan.lookup

import com.google.gson.annotations.SerializedName

data class GooglePlacesResult (
        @SerializedName("html_attributions") val htmlAttributions : List<Any>,
        val result : Result,
        val status : String
)
