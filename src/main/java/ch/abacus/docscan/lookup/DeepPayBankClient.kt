/*
 * Looks up bank details for an IBAN through DeepPayBankApi and passes the parsed DPBank, or null,
 * to a callback. getDeepPayBankCall builds a new Gson and Retrofit for every request against the
 * PROD server. getDeepPayBank enqueues the call and records it in calls so that cancelAll can
 * cancel it. Both callbacks drop the call from that list and skip the callback when the call was
 * cancelled.
 */
package ch.abacus.docscan.lookup

import ch.abacus.docscan.serialization.ScanPageGson

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.reflect.TypeToken

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class DeepPayBankClient(private val apiKey: String) {

    /**
     * Pending requests: each is added when enqueued and removed in onResponse or onFailure.
     */
    val calls = mutableListOf<Call<DPBank>>()

    fun getDeepPayBankCall(iban: String): Call<DPBank> {
        val deserializer =
            JsonDeserializer<DPBank> { json, _, _ -> fromJson<DPBank>(json.toString()) }

        val gson = GsonBuilder()
            .registerTypeAdapter(GooglePlacesResult::class.java, deserializer)
            .setLenient()
            .create()

        val retrofit = Retrofit.Builder()
            .baseUrl(DeepPayBankEnvironment.PROD.server)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        val dpBankApi = retrofit.create(DeepPayBankApi::class.java)

        // Strips spaces from the IBAN, e.g. "AB12 3456" becomes "AB123456", before it goes into
        // the URL path.
        val iban1 = iban.replace(" ", "")

        // Sends the API key as the x-api-key header and asks for a JSON response.
        return dpBankApi.getBankDetails(
            mapOf("x-api-key" to apiKey, "Accept" to "application/json"),
            iban1
        )
    }

    fun cancelAll() {
        calls.forEach { it.cancel() }
    }

    fun getDeepPayBank(iban: String, callback: (DPBank?) -> Unit) {
        val call = getDeepPayBankCall(iban)

        calls.add(call)

        call.enqueue(object : Callback<DPBank> {
            override fun onResponse(call: Call<DPBank>?, response: Response<DPBank>?) {
                if (call != null) calls.remove(call)
                // A cancelled call never reaches the callback, so code that calls cancelAll must
                // not wait for a result.
                if (call == null || call.isCanceled.not()) {
                    // Any unsuccessful HTTP status gives the callback null instead of a body.
                    if (response?.isSuccessful!!) {
                        val body = response?.body()
                        callback(body)
                    } else {
                        callback(null)
                    }
                }
            }

            override fun onFailure(call: Call<DPBank>?, t: Throwable) {
                if (call != null) calls.remove(call)
                if (call == null || call.isCanceled.not()) {
                    callback(null)
                }
            }
        })
    }

    companion object {
        /**
         * Parses with the Gson from ScanPageGson; the reified T lets the TypeToken keep the full
         * generic type.
         */
        inline fun <reified T> fromJson(json: String): T {
            return ScanPageGson.getGson().fromJson<T>(json, object : TypeToken<T>() {}.type)
        }
    }
}
