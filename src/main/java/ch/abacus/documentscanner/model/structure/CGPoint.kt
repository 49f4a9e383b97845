/*
 * Immutable point with float x and y; the Int constructor converts both coordinates to Float.
 */
package ch.abacus.documentscanner.model.structure

class CGPoint {
    val x: Float
    val y: Float

    constructor(x: Float, y: Float) {
        this.x = x
        this.y = y
    }

    constructor(x: Int, y: Int) {
        this.x = x.toFloat()
        this.y = y.toFloat()
    }

    companion object {
        /**
         * Builds a new origin point on every call.
         */
        fun getZero(): CGPoint {
            return CGPoint(0.0f, 0.0f)
        }
    }
}
