/*
 * Carries only a role ID, which may be null.
 */
package ch.abacus.android.deepscan.models

data class ShareUpdate(
    val roleId: String?
)
