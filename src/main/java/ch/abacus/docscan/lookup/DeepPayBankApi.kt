/*
 * Retrofit interface for one GET request that fetches institute details by IBAN, with
 * caller-supplied headers and the IBAN as a path segment.
 */
package ch.abacus.docscan.lookup

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

interface DeepPayBankApi {
    @GET("/ebanking/v1/discovery/institutes/{iban}")
    fun getBankDetails(
        @HeaderMap headers: Map<String, String>,
        @Path("iban") iban: String
    ): Call<DPBank>
}
