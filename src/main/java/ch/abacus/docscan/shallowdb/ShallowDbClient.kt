/*
 * Sends stored scan data to a ShallowDb server through Retrofit and hands the result to a callback
 * supplied by the caller. uploadZip posts a file as multipart form data and waits for the answer,
 * then reports only the status code. The GUID-based analyzeReceipt and analyzeInvoice read the
 * session's content from ShallowDbQueryStore and post it as a raw body. They then deliver the
 * parsed SDResolvedDocument asynchronously, or null when nothing is stored, the server answers
 * with an error or the call fails. Every call builds its own Retrofit instance, and the two
 * overloads taking ScanPage only throw.
 */
package ch.abacus.docscan.shallowdb

import android.content.Context
import ch.abacus.docscan.model.structure.ScanPage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.io.File
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ShallowDbClient {
    /**
     * The request runs with execute(), so the calling thread waits for the network and must not be
     * Android's main thread. Network errors are thrown rather than passed to the callback, and the
     * callback gets the HTTP status as text, e.g. "200" or "401".
     */
    fun uploadZip(path: String, baseUrl: String, apiKey: String, callback: ((String) -> Unit)) {
        // No converter factory is added because the endpoint returns Void, and Retrofit reads Void
        // without one.
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(serverUrl(baseUrl))
            .build()

        val API_KEY = apiKey

        val service: ShallowDbApi = retrofit.create(ShallowDbApi::class.java)
        val zipFile = File(path)
        val requestFile: RequestBody = RequestBody.create("multipart/form-data".toMediaTypeOrNull(), zipFile)

        // The server sees the file under the form field "file" with the file name "file.zip",
        // whatever the file on disk is called.
        val fileToUpload: MultipartBody.Part = MultipartBody.Part.createFormData("file", "file.zip", requestFile)
        val result: Call<Void> = service.uploadZip(API_KEY, fileToUpload)

        val response = result.execute()
        val apiStatusCode: Int = response.code()
        callback(apiStatusCode.toString())
    }

    /**
     * Calling it always throws, so callers must use the overload that takes a scan session GUID.
     */
    @Deprecated("Function deprecated, use analyzeReceipt(scanSession: ..", ReplaceWith("throw java.lang.Exception(\"Function deprecated, use analyzeWithShallowDb(scanSessionGuid: ..\")", "java"))
    fun analyzeInvoice(scanPages: List<ScanPage>, context: Context, baseUrl: String, apiKey: String, callback: ((SDResolvedDocument?) -> Unit)) {
        throw java.lang.Exception("Function deprecated, use analyzeReceipt(scanSessionGuid: ..")
    }

    /**
     * Calling it always throws, so callers must use the overload that takes a scan session GUID.
     */
    @Deprecated("Function deprecated, use analyzeReceipt(analyzeReceipt: ..", ReplaceWith("throw java.lang.Exception(\"Function deprecated, use analyzeReceipt(scanSessionGuid: ..\")", "java"))
    fun analyzeReceipt(scanPage: ScanPage, context: Context, baseUrl: String, apiKey: String, callback: ((SDResolvedDocument?) -> Unit)) {
        throw java.lang.Exception("Function deprecated, use analyzeReceipt(analyzeReceipt: ..")
    }

    fun analyzeReceipt(scanSessionGuid: String, context: Context, baseUrl: String, apiKey: String, callback: ((SDResolvedDocument?) -> Unit)) {
        val type = SDResolvedDocument::class.java
        // The adapter turns the JSON element back into text and parses it with a separate default
        // Gson. Asking the context to deserialize the same type would re-enter this adapter.
        // Lenient mode lets loosely formed JSON through.
        val gson = GsonBuilder().registerTypeAdapter(type,
            object : JsonDeserializer<SDResolvedDocument> {
                override fun deserialize(
                    json: JsonElement?,
                    sType: Type?,
                    context: JsonDeserializationContext?
                ): SDResolvedDocument? {
                    val documentAsString = json.toString()
                    return Gson().fromJson(documentAsString, SDResolvedDocument::class.java)
                }
            }
        ).setLenient().create()

        val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(serverUrl(baseUrl))
            .build()

        val API_KEY = apiKey
        val service: ShallowDbApi = retrofit.create(ShallowDbApi::class.java)

        // The stored session is read and decompressed on the calling thread before anything is
        // queued. A session without a file returns null here, so the callback fires at once and no
        // request is made.
        val gzipData: String? = ShallowDbQueryStore.queryForScanSession(scanSessionGuid, context)
        if (gzipData == null) {
            // nothing stored for this scan session
            callback(null)
            return
        } else {
            val requestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), gzipData)
            val call = service.analyzeReceipt(API_KEY, requestBody)
            // enqueue runs the request on Retrofit's background executor, and on Android the
            // callback methods arrive on the main thread.
            call.enqueue(object : Callback<SDResolvedDocument> {
                override fun onResponse(call: Call<SDResolvedDocument>, response: Response<SDResolvedDocument>)
                {
                    // body() is null for non-2xx responses, so a server error reaches the callback
                    // as null, just like a transport failure in onFailure.
                    callback(response.body())
                }
                override fun onFailure(call: Call<SDResolvedDocument>, t: Throwable) {
                    callback(null)
                }
            })
        }
    }

    /**
     * Follows the same steps as the GUID-based analyzeReceipt, including the null result for a
     * missing session, but calls the invoice endpoint of ShallowDbApi.
     */
    fun analyzeInvoice(scanSessionGuid: String, context: Context, baseUrl: String, apiKey: String, callback: ((SDResolvedDocument?) -> Unit)) {
        val type = SDResolvedDocument::class.java
        val gson = GsonBuilder().registerTypeAdapter(type,
            object : JsonDeserializer<SDResolvedDocument> {
                override fun deserialize(
                    json: JsonElement?,
                    sType: Type?,
                    context: JsonDeserializationContext?
                ): SDResolvedDocument? {
                    val documentAsString = json.toString()
                    return Gson().fromJson(documentAsString, SDResolvedDocument::class.java)
                }
            }
        ).setLenient().create()

        val retrofit: Retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(serverUrl(baseUrl))
            .build()

        val API_KEY = apiKey
        val service: ShallowDbApi = retrofit.create(ShallowDbApi::class.java)

        val gzipData: String? = ShallowDbQueryStore.queryForScanSession(scanSessionGuid, context)
        if (gzipData == null) {
            // nothing stored for this scan session
            callback(null)
            return
        } else {
            val requestBody = RequestBody.create("application/octet-stream".toMediaTypeOrNull(), gzipData)
            val call = service.analyzeInvoice(API_KEY, requestBody)
            call.enqueue(object : Callback<SDResolvedDocument> {
                override fun onResponse(call: Call<SDResolvedDocument>, response: Response<SDResolvedDocument>)
                {
                    callback(response.body())
                }
                override fun onFailure(call: Call<SDResolvedDocument>, t: Throwable) {
                    callback(null)
                }
            })
        }
    }
}

/**
 * The setting "docscan.shallowdb.url" (a system property) replaces the caller's base URL, e.g. to
 * reach a local server.
 */
private fun serverUrl(baseUrl: String) = System.getProperty("docscan.shallowdb.url") ?: baseUrl
