/*
 * Stores the chosen Theme in the private "deepPrefs" SharedPreferences file, saved under its enum
 * constant name.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.content.SharedPreferences
import ch.abacus.android.deepscan.views.Theme

class Prefs(context: Context) {

    companion object {
        private const val PREF_FILE_NAME: String = "deepPrefs"
        private const val PREF_THEME_MODE: String = "themeMode"
    }

    private val preference: SharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * Returns SYSTEM when nothing is saved; a stored name that matches no Theme constant makes
     * valueOf throw IllegalArgumentException.
     */
    var theme: Theme
        get() = preference.getString(PREF_THEME_MODE, null)?.let { Theme.valueOf(it) } ?: Theme.SYSTEM
        set(value) = preference.edit().putString(PREF_THEME_MODE, value.name).apply()
}
