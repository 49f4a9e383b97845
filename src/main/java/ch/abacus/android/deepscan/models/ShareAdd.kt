/*
 * Pairs one role ID with lists of emails and users; all nullable.
 */
package ch.abacus.android.deepscan.models

data class ShareAdd(
    val roleId: String?,
    val emails: ArrayList<String>?,
    val users: ArrayList<String>?
)
