/*
 * One share's recipient, role, creation details, permissions and shared path; every field is
 * nullable.
 */
package ch.abacus.android.deepscan.models

data class Share(
    val shareId: String?,
    val displayName: String?,
    val email: String?,
    val role: Role?,
    val withUser: UserContext?,
    val created: TimeUserContext?,
    val policy: SharePolicy?,
    val sharedPath: SharedPath?
)
