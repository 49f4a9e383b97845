/*
 * Retrofit service for the analysis server. Two endpoints take page JSON as an octet-stream body
 * and return an SDResolvedDocument, and a third uploads a multipart file. Each call sends the API
 * key in the x-api-key header and returns a Call that the caller must execute.
 */
package ch.abacus.docscan.shallowdb

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ShallowDbApi {

    @Headers("Content-Type: application/octet-stream")
    @POST("/api/abaclik/v1/analyse-receipt")
    fun analyzeReceipt(
        @Header("x-api-key") apiKey: String,
        @Body receiptJson: RequestBody
    ): Call<SDResolvedDocument>

    /**
     * Same contract as analyzeReceipt; only the path differs.
     */
    @Headers("Content-Type: application/octet-stream")
    @POST("/api/abaclik/v1/analyse-invoice")
    fun analyzeInvoice(
        @Header("x-api-key") apiKey: String,
        @Body receiptJson: RequestBody
    ): Call<SDResolvedDocument>

    /**
     * Call<Void> discards any response body.
     */
    @Multipart
    @POST("/api/abaclik/v1/upload-bugreport")
    fun uploadZip(
        @Header("x-api-key") apiKey: String,
        @Part file: MultipartBody.Part
    ): Call<Void>
}
