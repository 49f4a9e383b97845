/*
 * Lets callers resolve DeepBoxInfoViewModel lazily through Koin's fragment extension, with the
 * qualifier, owner and parameters passed in.
 */
package ch.abacus.android.deepscan.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import ch.abacus.android.deepscan.viewmodels.DeepBoxInfoViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeepBoxInfoViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val state: (() -> Bundle)?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?) : () -> DeepBoxInfoViewModel {

    /**
     * The ViewModel is kept in the store of whatever owner the owner function returns, so repeated
     * calls on the same owner give back the same instance.
     */
    override fun invoke(): DeepBoxInfoViewModel = fragment.getViewModel(qualifier, owner, parameters)
}
