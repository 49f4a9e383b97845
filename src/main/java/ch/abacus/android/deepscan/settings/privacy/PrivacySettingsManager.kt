/*
 * Holds the current privacy option, loaded once at construction from the preferences file the
 * dialog writes, and answers whether it is COMPLETE or NONE.
 */
package ch.abacus.android.deepscan.settings.privacy

import android.content.Context

import ch.abacus.android.deepscan.settings.privacy.PrivacySettingsDialogFragment.Option

class PrivacySettingsManager(context: Context) {

    companion object {
        const val PREF_PRIVACY_NAME = "privacy_prefs"
        const val PREF_PRIVACY_KEY = "privacy_option"
        val PREF_PRIVACY_DEFAULT_VALUE = Option.BASIC.toString()
    }

    var currentOption: Option?

    init {
        val id = context.getSharedPreferences(PREF_PRIVACY_NAME, Context.MODE_PRIVATE)
            .getString(PREF_PRIVACY_KEY, PREF_PRIVACY_DEFAULT_VALUE)

        // Uses the enum's String name lookup, so the default "BASIC" gives Option.BASIC; a stored
        // name matching no constant throws.
        currentOption = id?.let { Option.valueOf(id) }
    }

    fun isCurrentOptionComplete(): Boolean {
        return currentOption == Option.COMPLETE
    }

    fun isCurrentOptionNone(): Boolean {
        return currentOption == Option.NONE
    }
}
