/*
 * Maps each of three environment preference values, read from string resources, to its auth realm
 * URL, API base URL and OAuth redirect URI. Callers must pass the exact resource string as the
 * environment, since those strings are the keys. Only the prod URLs can be changed at runtime,
 * through the JVM system properties deepbox.auth.url and deepbox.api.url.
 */
package ch.abacus.android.deepscan.configs

import android.content.Context

import ch.abacus.android.deepscan.R

import com.google.common.base.Verify

object CommonEnvironmentConfiguration {

    /**
     * Built anew on each call; if two resource strings were equal, mapOf would keep the later
     * pair.
     */
    fun getDeepboxEnvironment(context: Context): Map<String, String> {
        return mapOf(
            context.getString(R.string.pref_value_abasky_environment_dev) to "https://dev.auth.example/auth/realms/sso",
            context.getString(R.string.pref_value_abasky_environment_int) to "https://int.auth.example/auth/realms/sso",
            context.getString(R.string.pref_value_abasky_environment_prod) to System.getProperty("deepbox.auth.url", "https://auth.example/auth/realms/sso")
        )
    }

    fun getDeepboxEnvironmentApiUrl(context: Context): Map<String, String> {
        return mapOf(
            context.getString(R.string.pref_value_abasky_environment_dev) to "https://api.dev.files.example",
            context.getString(R.string.pref_value_abasky_environment_int) to "https://api.int.files.example",
            context.getString(R.string.pref_value_abasky_environment_prod) to System.getProperty("deepbox.api.url", "https://api.files.example")
        )
    }

    /**
     * gets the redirect url based on the given environment
     * @param environment one of the follow [dev, int, prod]
     * @return redirect url as string
     */
    fun getAbaSkyEnvironmentAuthRedirect(context: Context, environment: String): String = Verify.verifyNotNull(
        when (environment) {
            // The first branch whose resource string equals environment wins; an unknown value
            // gives null, which Guava's verifyNotNull turns into a VerifyException instead of
            // returning.
            context.getString(R.string.pref_value_abasky_environment_dev) -> "ch.deepbox.dev://oauth2/redirect"
            context.getString(R.string.pref_value_abasky_environment_int) -> "ch.deepbox.test://oauth2/redirect"
            context.getString(R.string.pref_value_abasky_environment_prod) -> "ch.deepbox://oauth2/redirect"
            else -> null
        }
    )
}
