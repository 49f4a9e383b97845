/*
 * Watches the shares loaded for a node and fills the dialog's shared-users row with one initials
 * badge per share. An error shows a generic notification, and any other status is ignored.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import ch.abacus.android.deepscan.R
import ch.abacus.android.deepscan.models.Share
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.network.Status
import ch.abacus.android.deepscan.utils.AbaNotification

internal class SharesToNodeObserver(val dialog: DeepBoxInfoDialog): Observer<Resource<ShareData>> {
    override fun onChanged(it: Resource<ShareData>) {
        when (it.status) {
            Status.SUCCESS -> {
                val shares = it.data?.shares
                // The "no shares" text is hidden only when shares exist. A null or empty list
                // leaves its visibility unchanged.
                if(!shares.isNullOrEmpty()) dialog.binding.noSharesTextView.visibility = View.GONE

                // Clearing the row first keeps repeated SUCCESS updates from stacking duplicate
                // badges.
                dialog.binding.sharedUsersContainer.removeAllViews()
                shares?.forEach { share: Share? ->
                    val initialsView = dialog.layoutInflater.inflate(R.layout.view_deepbox_initials, dialog.binding.sharedUsersContainer, false)
                    initialsView?.findViewById<TextView>(R.id.headerInitials)?.text = share?.withUser?.initials
                    // The listener gets this observer so it can reach the dialog's root view when
                    // showing the notification.
                    initialsView.setOnClickListener(ShareClickListener(share, this, it))
                    dialog.binding.sharedUsersContainer.addView(initialsView)
                }
            }
            Status.ERROR -> {
                AbaNotification.showNotificationError(dialog.binding.rootView, dialog.getString(R.string.app_error))
            }
            else -> {}
        }
    }
}
