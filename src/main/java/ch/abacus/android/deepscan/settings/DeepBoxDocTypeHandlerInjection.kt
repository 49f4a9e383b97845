/*
 * Lets callers fetch the DeepBoxDocTypeHandler lazily from a Koin component. Each call passes the
 * stored qualifier and parameters to the Koin container.
 */
package ch.abacus.android.deepscan.settings

import ch.abacus.android.deepscan.utils.DeepBoxDocTypeHandler
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeepBoxDocTypeHandlerInjection(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?) : () -> DeepBoxDocTypeHandler {

        /**
         * Whether calls share one instance depends on how the Koin definition is declared.
         */
        override fun invoke(): DeepBoxDocTypeHandler = component.getKoin().get(DeepBoxDocTypeHandler::class, qualifier, parameters)

}
