/*
 * Looks up an AbaNetworkHelper in Koin's root scope, using the Koin instance reached through the
 * given component, an optional qualifier and an optional parameter factory; as a Function0 it fits
 * wherever a () -> AbaNetworkHelper is expected.
 */
package ch.abacus.android.deepscan.account.activities

import android.content.ComponentCallbacks
import ch.abacus.android.deepscan.utils.AbaNetworkHelper
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class InjectAbaNetworkHelper(private val callbacks: ComponentCallbacks,
                                     private val qualifier: Qualifier?,
                                     private val parameters: (() -> ParametersHolder)?) : Function0<AbaNetworkHelper> {
    /**
     * Each call repeats the lookup, so whether the same instance comes back depends on the Koin
     * definition.
     */
    @OptIn(KoinInternalApi::class)
    override operator fun invoke(): AbaNetworkHelper = callbacks.getKoin()
            .scopeRegistry.rootScope.get(AbaNetworkHelper::class, qualifier, parameters)
}
