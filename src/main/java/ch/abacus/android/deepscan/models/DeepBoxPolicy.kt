/*
 * Six nullable permission flags for a DeepBox: purge, rename, create box, list queue, files,
 * trash.
 */
package ch.abacus.android.deepscan.models

data class DeepBoxPolicy(
  val canPurge: Boolean?,
  val canRename: Boolean?,
  val canCreateBox: Boolean?,
  val canListQueue: Boolean?,
  val canAccessFiles: Boolean?,
  val canAccessTrash: Boolean?
)
