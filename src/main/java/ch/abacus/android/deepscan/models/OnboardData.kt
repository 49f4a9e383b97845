package ch.abacus.android.deepscan.models

/**
 * OnboardData is the onboarding information about the logged in user.
 *
 */
data class OnboardData(
        val email: String?,
        val userId: String?,
        val firstname: String?,
        val lastname: String?,
        val deepBoxName: String?,
        val companyId: String?
)
