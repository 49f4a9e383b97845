/*
 * Holds an immutable width and height as Float. The Int constructor converts both sides, so
 * CGSize(3, 4) stores the same values as CGSize(3f, 4f).
 */
package ch.abacus.documentscanner.model.structure

class CGSize {
    val width: Float
    val height: Float

    constructor(width: Float, height: Float) {
        this.width = width
        this.height = height
    }

    constructor(width: Int, height: Int) {
        this.width = width.toFloat()
        this.height = height.toFloat()
    }

    companion object {
        /**
         * Returns a new instance on each call, so callers never share one size.
         */
        fun getZero(): CGSize {
            return CGSize(0.0f, 0.0f)
        }

        /**
         * A size with no value: both sides are NaN, which CGRect.isNil looks for.
         */
        fun getNil(): CGSize {
            // NaN never equals itself, so a nil size must be tested with isNaN, not ==.
            return CGSize(Float.NaN, Float.NaN)
        }
    }
}
