/*
 * Bundles a list of shares with a list of available roles.
 */
package ch.abacus.android.deepscan.models

data class ShareData(
    val shares: ArrayList<Share>?,
    val availableRoles: ArrayList<Role>?
)
