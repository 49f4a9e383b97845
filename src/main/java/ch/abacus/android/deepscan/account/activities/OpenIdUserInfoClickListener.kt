/*
 * When clicked, either starts authentication or fetches OpenID user info in a coroutine.
 */
package ch.abacus.android.deepscan.account.activities

import android.view.View
import kotlinx.coroutines.launch

internal class OpenIdUserInfoClickListener(private val activity: AccountDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            // Both conditions must hold: an account with id 0 that already has a token response
            // goes to the user-info branch.
            if (deepboxAccount.id == 0L && tokenResponse == null) {
                launchAuthenticationProcess()
            } else {
                launch {
                    invokeOpenIdUserInfo()
                }
            }
        }
    }
}
