/*
 * Hands the user to the DeepBox authorization-code sign-in flow and closes the activity; any
 * exception while starting it is shown as an error state on the main thread.
 */
package ch.abacus.android.deepscan.account.activities

import ch.abacus.android.auth.authenticator.AndroidAuthenticator
import ch.abacus.android.deepscan.auth.AbaOAuth
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun AccountDetailsActivity.launchAuthenticationProcessCoroutine(scope: CoroutineScope) {
    try {
        // Both URIs come from the account manager; a malformed string makes URI.create throw,
        // which lands in the catch below.
        authenticator.startAuthorizationCodeFlow(
                URI.create(deepboxAccountManager.getDeepboxAuthUrl()),
                URI.create(deepboxAccountManager.getAbaSkyAuthRedirect()),
                "deepbox-client-android",
                AbaOAuth.getScopesDeepBox(),
                null,
                componentName,
                AndroidAuthenticator.OPT_DEFAULT,
                getUserData(),
                true
        )
        // Reached only when the flow started without an exception.
        finish()
    } catch (exc: Exception) {
        // Report the failure on the main thread
        scope.launch(Dispatchers.Main) {
            setConnectionState(AccountDetailsActivity.ConnectionState.ERROR, exc.message)
            setLoadingIndicatorVisibility(false)
        }
    }
}
