/*
 * Wraps a SettingsRepository's theme as a mutable property reference whose get and set go to the
 * stored receiver.
 */
package ch.abacus.android.deepscan.viewmodels

import ch.abacus.android.deepscan.settings.SettingsRepository
import ch.abacus.android.deepscan.views.Theme
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class ThemeReference(
  repository: SettingsRepository
) : MutablePropertyReference0Impl(repository, SettingsRepository::class.java, "theme", "getTheme()Lch/abacus/android/deepscan/views/Theme;", 0) {
  override fun get() = (receiver as SettingsRepository).theme

  /**
   * A value that is not a Theme fails the cast and throws.
   */
  override fun set(value: Any?) {
    (receiver as SettingsRepository).theme = value as Theme
  }
}
