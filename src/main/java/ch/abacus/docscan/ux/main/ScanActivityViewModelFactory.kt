/*
 * Each create call returns a new ScanActivityViewModel built from the stored intent, ignoring
 * modelClass.
 */
package ch.abacus.docscan.ux.main

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds the ScanActivityViewModel from the intent that started the scan activity.
 */
class ScanActivityViewModelFactory(private val intent: Intent) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: a request for another class fails only where the caller uses the
        // result.
        return ScanActivityViewModel(intent) as T
    }
}
