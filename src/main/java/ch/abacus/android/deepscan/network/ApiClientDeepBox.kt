/*
 * Builds Retrofit implementations of DeepBoxClient, either from a stored account or from an
 * explicit URL and token. One OkHttpClient with the configured timeouts and one Retrofit builder
 * with its converters are created once. Each call derives a new OkHttp client from the shared one
 * that adds a bearer-token header. It then sets that client and a base URL of the form
 * apiUrl/api/v1/ on the shared builder before creating the service. The account variant also
 * installs TokenAuthenticator. If building fails, it returns a service without the token header,
 * based on the deepbox.api.url system property.
 */
package ch.abacus.android.deepscan.network

import ch.abacus.android.deepscan.configs.DeepBoxConfig
import ch.abacus.android.deepscan.database.models.DeepboxAccount

import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.core.component.KoinComponent

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClientDeepBox : KoinComponent {

    private const val API_PATH = "api/v1"

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .readTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_READ, TimeUnit.MILLISECONDS)
        .writeTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_WRITE, TimeUnit.MILLISECONDS)
        .connectTimeout(DeepBoxConfig.DEEP_BOX_NETWORK_CALL_TIMEOUT_CONNECT, TimeUnit.MILLISECONDS)
        .build()

    /**
     * Scalars is registered before Gson, so String and primitive bodies are read and written as
     * plain text. Lenient Gson also accepts JSON that strict parsing rejects.
     */
    private val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder().setLenient().create()
            )
        )

    fun getClient(deepboxAccount: DeepboxAccount?): DeepBoxClient {
        val accessToken = deepboxAccount?.accessToken ?: ""
        val apiUrl = deepboxAccount?.apiUrl ?: ""
        try {
            val client = okHttpClient.newBuilder()
                .addInterceptor(TokenHeaderInterceptor(accessToken))
                .authenticator(TokenAuthenticator())
                .build()
            return retrofitBuilder
                .client(
                    client
                )
                .baseUrl("$apiUrl/$API_PATH/")
                .build()
                .create(DeepBoxClient::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return retrofitBuilder
            .client(
                okHttpClient
            )
            .baseUrl(System.getProperty("deepbox.api.url", "https://api.files.example"))
            .build()
            .create(DeepBoxClient::class.java)
    }

    fun getClient(
        apiUrl: String,
        accessToken: String?
    ): DeepBoxClient {
        // Unlike the account variant, this adds no authenticator and has no fallback, so an
        // unparsable apiUrl throws to the caller.
        val client = okHttpClient.newBuilder()
            .addInterceptor(TokenHeaderInterceptor(accessToken ?: ""))
            .build()
        return retrofitBuilder
            .client(client)
            .baseUrl("$apiUrl/$API_PATH/")
            .build()
            .create(DeepBoxClient::class.java)
    }

    private fun getLoggingInterceptor(): Interceptor {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        return loggingInterceptor
    }

    private class TokenHeaderInterceptor(val accessToken: String) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            // addHeader appends, so a request that already has an Authorization header would carry
            // two.
            return chain.proceed(
                chain.request().newBuilder()
                    .addHeader("Authorization", "Bearer $accessToken")
                    .build()
            )
        }
    }
}
