/*
 * Captures the Node type for Gson, so JSON can be read back as a Node.
 */
package ch.abacus.android.deepscan.views

import ch.abacus.android.deepscan.models.Node
import com.google.gson.reflect.TypeToken

class NodeTypeToken internal constructor() : TypeToken<Node>()
