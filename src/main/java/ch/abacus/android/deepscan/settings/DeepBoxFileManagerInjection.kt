/*
 * Lets callers fetch the DeepBoxFileManager lazily from a Koin component. Each call passes the
 * stored qualifier and parameters to the Koin container.
 */
package ch.abacus.android.deepscan.settings

import ch.abacus.android.deepscan.utils.DeepBoxFileManager
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class DeepBoxFileManagerInjection(
        private val component: KoinComponent,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?) : () -> DeepBoxFileManager {

        /**
         * Whether calls share one instance depends on how the Koin definition is declared.
         */
        override fun invoke(): DeepBoxFileManager = component.getKoin().get(DeepBoxFileManager::class, qualifier, parameters)

}
