package ch.abacus.android.deepscan.models

/**
 * Role of a user.
 *
 */
data class Role(
        val roleId: String?,
        val displayName: String?,
        val description: String?
)
