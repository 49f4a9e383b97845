/*
 * Click handler for a shared user's initials badge. It shows that share's display name as a
 * notification on the dialog's root view.
 */
package ch.abacus.android.deepscan.settings

import android.view.View
import ch.abacus.android.deepscan.models.Share
import ch.abacus.android.deepscan.models.ShareData
import ch.abacus.android.deepscan.network.Resource
import ch.abacus.android.deepscan.utils.AbaNotification

internal class ShareClickListener(private val share: Share?, private val observer: SharesToNodeObserver, val it: Resource<ShareData>): View.OnClickListener {
    override fun onClick(view: View?) {
        // If the share or its display name is null, the click shows nothing.
        share?.displayName?.let { AbaNotification.showNotification(observer.dialog.binding.rootView, it) }
    }
}
