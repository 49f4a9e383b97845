/*
 * Lists the selectable app themes, each of which returns, through title(), the string resource id
 * used as its display title.
 */
package ch.abacus.android.deepscan.views

import ch.abacus.android.deepscan.R

enum class Theme {
    LIGHT {
        override fun title(): Int {
            return R.string.settings_theme_light
        }
    },
    DARK {
        override fun title(): Int {
            return R.string.settings_theme_dark
        }
    },
    SYSTEM {
        override fun title(): Int {
            return R.string.settings_theme_system
        }
    };

    abstract fun title(): Int
}
