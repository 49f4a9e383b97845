/*
 * Pairs a time string with a user context; both are nullable.
 */
package ch.abacus.android.deepscan.models

data class TimeUserContext(
    val time: String?,
    val user: UserContext?
)
