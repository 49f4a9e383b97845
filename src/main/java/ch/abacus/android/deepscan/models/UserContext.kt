/*
 * Immutable holder of a user's display fields, all nullable.
 */
package ch.abacus.android.deepscan.models

data class UserContext(
    val displayName: String?,
    val me: Boolean?,
    val initials: String?,
    val hue: Int?
)
