/*
 * Classifies how two rectangles sit relative to each other from the horizontal overlap and the
 * vertical or horizontal gap between their extents. The interval helpers reduce a pair to one
 * Interval or null, and relation, sparseWordRelation and sparseLineRelation turn those lengths
 * into a SpatialRelationship. relation uses fixed thresholds, while the sparse variants scale with
 * the mean height; adjacency builds a score on relation.
 */
package ch.abacus.docscan.util

import ch.abacus.docscan.homography.midX
import ch.abacus.docscan.homography.midY
import ch.abacus.docscan.model.structure.SpatialRelationship
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGRect
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Overlap of the two horizontal extents; null when they only touch or are apart, so callers read a
 * missing overlap as 0.
 */
fun CGRect.intersectH(other: CGRect): Interval? {
    val low = max(intervalH.start, other.intervalH.start)
    val upper = min(intervalH.end, other.intervalH.end)
    return if (low < upper) {
        Interval(low, upper)
    } else null
}

/**
 * Gap from the upper box's bottom to the lower box's top, null when the extents overlap or touch;
 * y 0..20 and 30..50 give Interval(20, 30), length 10.
 */
fun CGRect.separationV(other: CGRect): Interval? {
    val upper = min(intervalV.end, other.intervalV.end)
    val low = max(intervalV.start, other.intervalV.start)
    return if (upper < low) {
        Interval(upper, low)
    } else null
}

fun CGRect.separationH(other: CGRect): Interval? {
    val upper = min(intervalH.end, other.intervalH.end)
    val low = max(intervalH.start, other.intervalH.start)
    return if (upper < low) {
        Interval(upper, low)
    } else null
}

/**
 * Overlap above 15 with a vertical gap under 15 means stacked; otherwise a gap under 1 means side
 * by side; anything else stays None. E.g. (0,0,100,20) and (10,30,100,20): overlap 90, gap 10, and
 * other.tl.y 30 > 0 gives Above.
 */
fun CGRect.relation(other: CGRect): SpatialRelationship {
    val intersectH = intersectH(other)?.length ?: 0f
    // Holds the vertical gap, 0 when the rows overlap.
    val intersectV = separationV(other)?.length ?: 0f
    var relation = SpatialRelationship.None
    if (this == other) {
        relation = SpatialRelationship.Same
    } else if (intersectH > 15 && intersectV < 15) {
        relation = SpatialRelationship.Below
        if (other.tl.y > tl.y) {
            relation = SpatialRelationship.Above
        }
    } else if (intersectV < 1) {
        relation = SpatialRelationship.LeftOf
        if (other.tl.x > tl.x) {
            relation = SpatialRelationship.RightOf
        }
    }
    return relation
}

fun CGRect.sparseWordRelation(other: CGRect): SpatialRelationship? {
    if (this == other) {
        return SpatialRelationship.Same
    }

    var relation: SpatialRelationship? = null

    val separationV = separationV(other)?.length ?: 0f

    val height = (height + other.height) / 2f

    // A vertical gap of half the average height (at least 1) or more rejects the pair.
    if (separationV >= max(1.0, height / 2.0)) {
        return null
    }

    val intersectH = intersectH(other)?.length ?: 0f
    val separationH = separationH(other)?.length ?: 0f
    // Needs overlap above a quarter of the mean width and a real gap (separationV > 0) under half
    // the average height.
    if (intersectH > ((width + other.width) / 2f / 4.0) && separationV < height / 2.0 && separationV > 0) {
        relation = SpatialRelationship.Below
        if (other.tl.y > tl.y) {
            relation = SpatialRelationship.Above
        }
    } else if (separationV < 1 && separationH < 2 * height) {
        relation = SpatialRelationship.LeftOf
        if (other.tl.x < tl.x) {
            relation = SpatialRelationship.RightOf
        }
    }
    return relation
}

fun CGRect.sparseLineRelation(other: CGRect): SpatialRelationship? {
    if (this == other) {
        return SpatialRelationship.Same
    }

    var relation: SpatialRelationship? = null

    // intersectionHeight is the horizontal overlap and separationWidth the vertical gap.
    val intersectionHeight = intersectH(other)?.length ?: 0f
    val separationWidth = separationV(other)?.length ?: 0f

    val leftDiff = tl.x - other.tl.x
    val rightDiff = br.x - other.br.x
    val centerDiff = center.x - other.center.x


    val minWidth = min(width, other.width)
    val averageHeight = (height + other.height) / 2.0f
    // Half the mean height is the alignment tolerance for edges and centers; twice the mean height
    // is the largest vertical gap between stacked lines.
    val heightDiffAccepted = averageHeight / 2.0f
    val separationWidthAccepted = averageHeight * 2.0f

    // Widths 100, heights 20, x 0 and 5, gap 10: overlap 95 > 90 and 10 < 40; both edges differ by
    // 5 < 10, so a lower other yields NextJustBoth.
    if (intersectionHeight > minWidth - heightDiffAccepted && abs(separationWidth) < separationWidthAccepted) {
        if (abs(separationWidth) < separationWidthAccepted) {
            if (abs(leftDiff) < heightDiffAccepted && abs(rightDiff) < heightDiffAccepted) {
                relation = if (other.tl.y < tl.y) SpatialRelationship.PrevJustBoth else SpatialRelationship.NextJustBoth
            } else if (abs(rightDiff) < heightDiffAccepted) {
                relation = if (other.tl.y < tl.y) SpatialRelationship.PrevJustRight else SpatialRelationship.NextJustRight
            } else if (abs(leftDiff) < heightDiffAccepted) {
                relation = if (other.tl.y < tl.y) SpatialRelationship.PrevJustLeft else SpatialRelationship.NextJustLeft
            } else if (abs(centerDiff) < heightDiffAccepted) {
                relation = if (other.tl.y < tl.y) SpatialRelationship.PrevJustCenter else SpatialRelationship.NextJustCenter
            } else {
                relation = if (other.tl.y < tl.y) SpatialRelationship.Prev else SpatialRelationship.Next
            }
        } else {
            relation = if (other.tl.y < tl.y) SpatialRelationship.Above else SpatialRelationship.Below
        }
    } else if (separationWidth < 1) {
        relation = if (other.center.x < center.x) SpatialRelationship.TabLeftOf else SpatialRelationship.TabRightOf
    }

    return relation
}

// center of the right edge
val CGRect.cr get() = CGPoint(br.x, (tl.y + br.y) / 2)
// center of the left edge
val CGRect.cl get() = CGPoint(tl.x, (tl.y + br.y) / 2)

/**
 * returns the sine of the angle between the centers of this and the given bounding box
 * 0 = other is at the same height as this
 */
fun CGRect.angle(other: CGRect): Float = Math.sin(Math.atan2((this.center.y - other.center.y).toDouble(), (this.center.x - other.center.x).toDouble()).toFloat().toDouble()).toFloat()

/**
 * Only RightOf pairs score, as 1 - |sin| of the center angle: 1 when the centers are on one row,
 * near 0 when one is above the other.
 */
fun CGRect.adjacency(other: CGRect): Float {
    val spatialRelationship = relation(other)

    return (if (spatialRelationship == SpatialRelationship.RightOf) 1 - abs(angle(other).toDouble()) else 0.0).toFloat()
}

private val CGRect.width get() = size.width
private val CGRect.height get() = size.height
val CGRect.tl get() = origin
val CGRect.br get() = CGPoint(origin.x + size.width, origin.y + size.height)
val CGRect.intervalH get() = Interval(origin.x, br.x)
val CGRect.intervalV get() = Interval(origin.y, br.y)
val CGRect.center get() = CGPoint(midX, midY)
