/*
 * Defines aspect ratio as height over width, so portrait sizes exceed one.
 */
package ch.abacus.docscan.ux.adjust

import android.util.Size

fun Size.aspectRatio() = height.toFloat() / width.toFloat()
