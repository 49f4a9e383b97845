/*
 * Builds a Koin ViewModelOwner that uses the fragment as both store owner and saved-state owner.
 */
package ch.abacus.android.deepscan.settings

import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ViewModelOwner

class DeepBoxInfoViewModelOwner(private val fragment: Fragment) : () -> ViewModelOwner {

    override fun invoke(): ViewModelOwner = ViewModelOwner.from(fragment, fragment)
}
