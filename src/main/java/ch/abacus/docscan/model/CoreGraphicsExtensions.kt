package ch.abacus.docscan.model

import ch.abacus.documentscanner.model.structure.CGPoint

/**
 * Adds two CGPoint
 *
 * @param other thats added to this CGPoint
 * @return the sum
 */
operator fun CGPoint.plus(other: CGPoint) = CGPoint(x + other.x, y + other.y)

/**
 * Subtracts two CGPoint
 *
 * @param other that's subtracted from this CGPoint
 * @return the difference
 */
operator fun CGPoint.minus(other: CGPoint) = CGPoint(x - other.x, y - other.y)

/**
 * Scales a CGPoint
 *
 * @param other point to be scaled
 * @return new CGPoint with applied scale
 */
operator fun Float.times(other: CGPoint): CGPoint {
    // Scalar on the left, so 2f * CGPoint(1, 3) gives CGPoint(2, 6).
    return CGPoint(other.x * this, this * other.y)
}

/**
 * Try to calculate length/modulo of point
 *
 * @param cgPoint the CG point
 * @return modulo
 */
fun mod(cgPoint: CGPoint) = Math.sqrt((cgPoint.x * cgPoint.x + cgPoint.y * cgPoint.y).toDouble()).toFloat()

/**
 * Normalizes the point
 *
 */
fun CGPoint.norm(): CGPoint = this / mod(this)

/**
 * divide of cgPoint by scalar
 */
operator fun CGPoint.div(other: Float) = CGPoint(x / other, y / other)

/**
 * multiply of cgPoint with scalar
 */
operator fun CGPoint.times(other: Float) = CGPoint(x * other, y * other)

/**
 * divides a scalar by each component of cgPoint
 */
operator fun Float.div(cgPoint: CGPoint) = CGPoint(this / cgPoint.x, this / cgPoint.y)
