/*
 * Keeps the DeepBox account rows in the injected repository and builds the URLs, API client and
 * token refresh around them. The only read, getActiveDeepBoxAccount, blocks the caller with
 * runBlocking, while create, update and delete write from GlobalScope coroutines and return before
 * the database changes. URLs are looked up by the environment key, and refreshToken sends the
 * account's stored refresh token to the DeepBox auth URL.
 */
package ch.abacus.android.deepscan.account

import android.content.Context
import ch.abacus.android.auth.authenticator.AndroidAuthenticator
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.auth.AbaOAuth
import ch.abacus.android.deepscan.configs.CommonEnvironmentConfiguration
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import ch.abacus.android.deepscan.network.ApiClientDeepBox
import ch.abacus.android.deepscan.network.DeepBoxClient
import ch.abacus.auth.oauth2.OAuthException
import ch.abacus.auth.oauth2.dto.TokenResponse
import java.net.URI
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class DeepBoxAccountManager(val context: Context) : KoinComponent {

    private val deepboxAccountRepository: DeepBoxRepository by inject()
    /**
     * Key into the environment URL maps; when a map lacks it, the URL getters return an empty
     * string.
     */
    private val environment = context.getString(R.string.pref_value_abasky_environment_prod)

    // Accounts without an active flag are treated as active
    fun getActiveDeepBoxAccount() =
        runBlocking { deepboxAccountRepository.getAllAccounts().find { it.isActive == true || it.isActive == null } }

    fun updateOrCreateDeepBoxAccount(account: DeepboxAccount, tokenResponse: TokenResponse?) {
        tokenResponse?.let { setCredentials(account, it) }

        // Runs asynchronously, so a getActiveDeepBoxAccount call made right after may not yet see
        // this account.
        GlobalScope.launch {
            val accountsToDeepboxNodeId = deepboxAccountRepository.getAccountsToDeepboxNodeId(account.deepboxNodeId)

            if (accountsToDeepboxNodeId.isNullOrEmpty()) {
                deepboxAccountRepository.insert(account)
            } else {
                // Reusing the first stored row's id for the same deepboxNodeId makes the update
                // overwrite that row instead of adding a duplicate, and the account becomes active
                // again.
                account.id = accountsToDeepboxNodeId.first().id
                account.isActive = true
                deepboxAccountRepository.updateAccount(account)
            }
        }
    }

    private fun setCredentials(
        deepboxClient: DeepboxAccount,
        tokenResponse: TokenResponse
    ) {
        deepboxClient.accessToken = tokenResponse.accessToken
        deepboxClient.refreshToken = tokenResponse.refreshToken
    }


    fun getDeepboxAuthUrl() = CommonEnvironmentConfiguration.getDeepboxEnvironment(context)[environment] ?: ""

    fun peekRefreshToken(account: DeepboxAccount): String? = account.refreshToken

    /**
     * The default argument is evaluated on each call without an account, so it blocks on the
     * database query.
     */
    fun getApiClient(account: DeepboxAccount? = getActiveDeepBoxAccount()): DeepBoxClient = ApiClientDeepBox.getClient(account)

    @Throws(OAuthException::class)
    fun refreshToken(account: DeepboxAccount): TokenResponse {
        // An OAuthException from the authenticator reaches the caller unchanged.
        return AndroidAuthenticator(context, null)
            .refreshToken(URI.create(getDeepboxAuthUrl()), "deepbox-client-android", AbaOAuth.getScopesDeepBox(), null, account.refreshToken)
    }

    fun getDeepboxApiUrl() = CommonEnvironmentConfiguration.getDeepboxEnvironmentApiUrl(context)[environment] ?: ""

    fun getAbaSkyAuthRedirect() = CommonEnvironmentConfiguration.getAbaSkyEnvironmentAuthRedirect(context, environment) ?: ""

    /**
     * Soft delete: the row stays, but isActive false keeps getActiveDeepBoxAccount from returning
     * it until updateOrCreateDeepBoxAccount reactivates it.
     */
    fun deleteDeepboxAccount(deepboxAccount: DeepboxAccount) {
        deepboxAccount.apply {
            isActive = false
            accessToken = null
            refreshToken = null
        }
        GlobalScope.launch { deepboxAccountRepository.updateAccount(deepboxAccount) }
    }

}
