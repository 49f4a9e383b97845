/*
 * Holds per-page capture metadata as mutable properties filled in after construction; most start
 * null, so readers must check each before use.
 */
package ch.abacus.docscan.model.metadata

import ch.abacus.documentscanner.model.structure.CGPoint

import java.util.Date

class ScanPageMetaData {
    var localeCode: String? = null
    var timeZone: String? = null
    var deviceId: String? = null
    var captureDate: Date? = null
    var perimeter: List<CGPoint>? = null
    var cameraPose: CameraPose? = null
    var captureLocation: CaptureLocation? = null
    var receiptCapturedOnLocation: Boolean = false
    var scanError: Boolean = false
    var taxRateNormal: String? = null
    var taxRateReduced: String? = null
    var taxRateSReduced: String? = null
    var taxRateZero: String? = null
    /**
     * Unlike the other nullable fields, invalidTime starts true and electronicTransaction false.
     */
    var invalidTime: Boolean? = true
    var electronicTransaction: Boolean? = false
}
