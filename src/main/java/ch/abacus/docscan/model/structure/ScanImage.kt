/*
 * Holds a scanned image's bytes and its perimeter points, both null until assigned.
 */
package ch.abacus.docscan.model.structure

import ch.abacus.documentscanner.model.structure.CGPoint

class ScanImage {
    var imageData: ByteArray?
    var perimeter: List<CGPoint>?

    constructor() {
        imageData = null
        perimeter = null
    }
}
