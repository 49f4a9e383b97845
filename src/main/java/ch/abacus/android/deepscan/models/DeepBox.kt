/*
 * Describes a DeepBox by id, name, policy and company; only boxes is non-null and reassignable.
 */
package ch.abacus.android.deepscan.models

data class DeepBox(
  val deepBoxNodeId: String?,
  val name: String?,
  val boxPolicy: DeepBoxPolicy?,
  val companyId: String?,
  var boxes: ArrayList<Box>
)
