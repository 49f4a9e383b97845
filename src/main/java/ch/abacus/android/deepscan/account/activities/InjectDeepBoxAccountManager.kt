/*
 * Resolves the DeepBoxAccountManager from Koin's root scope on demand, reaching Koin through the
 * given component and passing along the optional qualifier and parameter supplier.
 */
package ch.abacus.android.deepscan.account.activities

import android.content.ComponentCallbacks
import ch.abacus.android.deepscan.account.DeepBoxAccountManager
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectDeepBoxAccountManager(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?) : Function0<DeepBoxAccountManager> {
    /**
     * The opt-in is required because scopeRegistry is internal Koin API; nothing is cached here.
     */
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): DeepBoxAccountManager = callbacks.getKoin()
            .scopeRegistry.rootScope.get(DeepBoxAccountManager::class, qualifier, parameters)
}
