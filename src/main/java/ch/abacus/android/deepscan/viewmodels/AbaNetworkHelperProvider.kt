/*
 * Each invoke resolves an AbaNetworkHelper from Koin, passing the stored qualifier and parameter
 * supplier, so callers can hold this as a zero-argument function.
 */
package ch.abacus.android.deepscan.viewmodels

import ch.abacus.android.deepscan.utils.AbaNetworkHelper
import kotlin.jvm.internal.Lambda
import org.koin.core.component.KoinComponent
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AbaNetworkHelperProvider(
  private val component: KoinComponent,
  private val qualifier: Qualifier?,
  private val parameters: (() -> ParametersHolder)?
) :
  Lambda<AbaNetworkHelper>(0), Function0<AbaNetworkHelper> {

  /**
   * The lookup always uses the root scope, not a narrower scope.
   */
  @OptIn(KoinInternalApi::class)
  override fun invoke(): AbaNetworkHelper =
    component.getKoin().scopeRegistry.rootScope.get(
      AbaNetworkHelper::class,
      qualifier,
      parameters
    )

}
