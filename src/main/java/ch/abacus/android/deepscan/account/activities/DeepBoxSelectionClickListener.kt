/*
 * Opens the DeepBox selection dialog when clicked, inside a coroutine started on the activity,
 * which serves as the coroutine scope.
 */
package ch.abacus.android.deepscan.account.activities

import android.view.View
import kotlinx.coroutines.launch

internal class DeepBoxSelectionClickListener(private val activity: AccountDetailsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.launch {
            activity.launchDeepBoxSelectionDialog(true)
        }
    }
}
