/*
 * Optional camera orientation angles and range, all mutable and nullable.
 */
package ch.abacus.docscan.model.metadata

data class CameraPose(
    var roll: Double? = null,
    var pitch: Double? = null,
    var yaw: Double? = null,
    var range: Double? = null
)
