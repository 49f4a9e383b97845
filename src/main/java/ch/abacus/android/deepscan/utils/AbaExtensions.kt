/*
 * Resolves a theme attribute through this context's theme, following references, and returns the
 * resolved raw data value.
 */
package ch.abacus.android.deepscan.utils

import android.content.Context
import android.util.TypedValue

import androidx.annotation.AttrRes

fun Context.themeColor(@AttrRes attrRes: Int): Int {
    val typedValue = TypedValue()
    this.theme.resolveAttribute(attrRes, typedValue, true)
    return typedValue.data
}
