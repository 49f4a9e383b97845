/*
 * A tag's key, display name, and background and foreground color strings.
 */
package ch.abacus.android.deepscan.models

data class Tag(
    val key: String?,
    val displayName: String?,
    val colorBg: String?,
    val colorFg: String?
)
