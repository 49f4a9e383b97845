/*
 * Extension helpers for the CGPoint, CGSize and CGRect model types: Int-based constructors, zero
 * constants, conversion of a point to an OpenCV Point, corner and midpoint accessors, emptiness
 * and NaN checks, and a bounding-box union. br is always computed from origin plus size, and the
 * midpoints and the union are built on tl and br.
 */
package ch.abacus.docscan.homography

import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import ch.abacus.documentscanner.model.structure.CGSize
import kotlin.math.max
import kotlin.math.min

fun CGPoint.Companion.with(x: Int, y: Int) = CGPoint(x.toFloat(), y.toFloat())

val CGPoint.Companion.zero: CGPoint
    get() {
        return CGPoint(0.0f, 0.0f)
    }

fun CGPoint.cvPoint(): org.opencv.core.Point {
    return org.opencv.core.Point(this.x.toDouble(), this.y.toDouble())
}

fun CGSize.Companion.with(width: Int, height: Int): CGSize {
    return CGSize(width.toFloat(), height.toFloat())
}

val CGSize.Companion.zero: CGSize
    get() {
        return CGSize(0f, 0f)
    }

val CGRect.tl: CGPoint
    get() {
        return this.origin
    }
val CGRect.br: CGPoint
    get() {
        // The bottom-right corner is derived on each access, so it follows any change to origin or
        // size.
        return CGPoint(x = this.tl.x + this.size.width, y = this.tl.y + this.size.height)
    }

val CGRect.Companion.zero: CGRect
    get() {
        return CGRect(origin = CGPoint.zero, size = CGSize.zero)
    }

val CGRect.isEmpty: Boolean
    get() {
        return this.size.width <= 0.0f || this.size.height <= 0.0f
    }

val CGRect.isNil: Boolean
    get() {
        // A rect counts as nil when either size component is NaN, and union treats such a rect as
        // an identity value.
        return this.size.width.isNaN() || this.size.height.isNaN()
    }
val CGRect.midX: Float
    get() {
        return (tl.x + br.x) / 2
    }

val CGRect.midY: Float
    get() {
        return (tl.y + br.y) / 2
    }

/**
 * Returns the smallest rect that covers both; a nil operand yields the other one unchanged.
 * Example: (0,0,10,10) union (5,5,10,10) gives tl (0,0), br (15,15) and size 15x15. An empty but
 * non-NaN rect such as CGRect.zero still takes part, so it stretches the result toward (0,0).
 */
infix fun CGRect.union(other: CGRect): CGRect {
    if (isNil) {
        return other

    }

    if (other.isNil) {
        return this
    }

    val tl_x: Float = min(tl.x, other.tl.x)
    val tl_y: Float = min(tl.y, other.tl.y)
    val br_x: Float = max(br.x, other.br.x)
    val br_y: Float = max(br.y, other.br.y)

    return CGRect(
        origin = CGPoint(x = tl_x, y = tl_y),
        size = CGSize(width = br_x - tl_x, height = br_y - tl_y)
    )
}
