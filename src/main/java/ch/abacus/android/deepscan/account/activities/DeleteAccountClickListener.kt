/*
 * Shows the DeepBox account delete dialog when the delete control is clicked.
 */
package ch.abacus.android.deepscan.account.activities

import android.view.View
import ch.abacus.android.deepscan.utils.DeepBoxUIUtils

internal class DeleteAccountClickListener(private val activity: AccountDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        with(activity) {
            // The dialog callback deletes the current account, then leaves the screen through
            // onBackPressed.
            DeepBoxUIUtils.showDeepboxAccountDeleteDialog(this) {
                deepboxAccountManager.deleteDeepboxAccount(deepboxAccount)
                onBackPressed()
            }
        }
    }
}
