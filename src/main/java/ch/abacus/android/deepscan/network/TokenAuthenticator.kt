/*
 * OkHttp calls this authenticator when a response demands authentication. It refreshes the active
 * account's token through the account manager and retries the original request with a new bearer
 * token. A RetryCount header carried on the retried request counts attempts, and once it passes 1
 * the authenticator gives up.
 */
package ch.abacus.android.deepscan.network

import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import ch.abacus.android.deepscan.utils.AbaLog
import ch.abacus.auth.oauth2.OAuthException

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class TokenAuthenticator : Authenticator, KoinComponent {

    private val TAG = TokenAuthenticator::class.qualifiedName
    private val deepboxAccountManager: DeepBoxAccountManager by inject()

    /**
     * Synchronized so that concurrent authentication challenges on this instance refresh the token
     * one at a time.
     */
    @Synchronized
    override fun authenticate(route: Route?, response: Response): Request? {
        val retryCount = retryCount(response)
        // Trace: no header gives 0, so the retry carries 1; that retry's challenge gives 1, so a
        // second retry carries 2; the next challenge gives 2 and returns null, so there are at
        // most two retries.
        if (retryCount > 1) {
            return null
        }
        val token = fetchToken()
        // A null token, from no active account or a failed refresh, returns null, which makes
        // OkHttp stop retrying.
        return token?.let {
            response.request.newBuilder()
                .header("Authorization", "Bearer $it")
                .header("RetryCount", (retryCount + 1).toString())
                .build()
        }
    }

    private fun fetchToken(): String? {
        var newAccessToken: String? = null
        deepboxAccountManager.getActiveDeepBoxAccount()?.let { deepboxAccount ->
            val newTokenResponse = try {
                deepboxAccountManager.refreshToken(deepboxAccount)
            } catch (e: OAuthException) {
                e.printStackTrace()
                AbaLog.e(TAG, "Failed to fetch new token.", e)
                null
            }
            // Runs even when the refresh failed, in which case it is passed a null token response.
            deepboxAccountManager.updateOrCreateDeepBoxAccount(deepboxAccount, newTokenResponse)
            newAccessToken = newTokenResponse?.accessToken
        }
        return newAccessToken
    }

    private fun retryCount(response: Response?): Int {
        return response?.request?.header("RetryCount")?.toInt() ?: 0
    }
}
