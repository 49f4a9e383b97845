/*
 * Exposes the theme setting as a property that reads and writes straight through to Prefs, keeping
 * no copy.
 */
package ch.abacus.android.deepscan.settings

import ch.abacus.android.deepscan.utils.Prefs
import ch.abacus.android.deepscan.views.Theme
import org.koin.core.component.KoinComponent

class SettingsRepository(private val prefs: Prefs) : KoinComponent {


    var theme: Theme
        get() = prefs.theme
        set(theme) {
            prefs.theme = theme
        }
}
