/*
 * A Gson type token that carries the Node type for deserialization.
 */
package ch.abacus.android.deepscan.settings

import ch.abacus.android.deepscan.models.Node
import com.google.gson.reflect.TypeToken

internal class DeepBoxNodeTypeToken : TypeToken<Node>()
