/*
 * Exposes the repository's account stream as LiveData and forwards insert, delete and deactivate
 * calls to the repository in coroutines tied to viewModelScope, which end when the ViewModel is
 * cleared.
 */
package ch.abacus.android.deepscan.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import ch.abacus.android.deepscan.DeepBoxRepository
import ch.abacus.android.deepscan.database.models.DeepboxAccount
import kotlinx.coroutines.launch

class DeepBoxAccountViewModel(private val repository: DeepBoxRepository) : ViewModel() {
    val allAccounts: LiveData<List<DeepboxAccount>> = repository.allAccounts.asLiveData()

    fun insert(deepboxAccount: DeepboxAccount) = viewModelScope.launch {
        repository.insert(deepboxAccount)
    }

    fun deleteAccount(account: DeepboxAccount) = viewModelScope.launch {
        repository.deleteAccount(account)
    }

    fun disableAccount(account: DeepboxAccount) = viewModelScope.launch {
        // Changes the caller's object in place before the update, so it reads as inactive even if
        // the update fails.
        account.isActive = false
        repository.updateAccount(account)
    }
}
