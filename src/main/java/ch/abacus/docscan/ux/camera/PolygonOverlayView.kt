/*
 * Draws a detected quadrilateral over a camera preview: a translucent orange fill, plus an orange
 * corner bracket at each vertex. Points are given in source-image coordinates and converted to
 * view pixels when they are assigned, using `scale` and `rotation`. `rotation` and `scale` must
 * therefore be set before `points`, and the view must already be laid out, because its width and
 * height are read at that moment. Changing `rotation` or `scale` later does not rescale points
 * that are already stored. Nothing is drawn unless exactly four points are present.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.docscan.model.minus
import ch.abacus.docscan.model.norm
import ch.abacus.docscan.model.times
import ch.abacus.documentscanner.model.structure.CGPoint
import ch.abacus.documentscanner.model.structure.CGSize

class PolygonOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val fillPaint: Paint
    private val strokePaint: Paint
    var rotation: Int = 0
    /**
     * Size of the image the incoming points are measured in; it is the divisor in the `points`
     * setter.
     */
    var scale: CGSize = CGSize(width = 1, height = 1)

    init {
        fillPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.orange)
            style = Paint.Style.FILL
            // 255 × 0.15 = 38.25, truncated to an alpha of 38.
            alpha = (255 * 0.15f).toInt()
            pathEffect = CornerPathEffect(20.0f)
        }

        strokePaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.orange)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = 15.0f // set stroke width
            pathEffect = CornerPathEffect(20.0f)
        }
    }

    var points: List<CGPoint> = listOf()
        set(value) {
            // At 90 or 270 degrees the source width and height swap. Example: scale 1920×1080,
            // rotation 90, view 540×960 gives sizeWidth 1080 and sizeHeight 1920, so point (540,
            // 960) maps to (540·540/1080, 960·960/1920) = (270, 480).
            val sizeWidth =
                if (rotation == 90 || rotation == 270) scale.height else scale.width
            val sizeHeight =
                if (rotation == 90 || rotation == 270) scale.width else scale.height

            field = value.map { CGPoint(x= width * it.x / sizeWidth, y = height * it.y / sizeHeight) }
            invalidate()
        }

    /**
     * Builds an open L-shaped path through vertex `p2`: from a point on the `p1` side, offset by
     * 100 × `(p2 - p1).norm()`, to `p2`, then to the matching point on the `p3` side.
     */
    private fun cornerPath(p1: CGPoint, p2: CGPoint, p3: CGPoint): Path {
        val p12 = p2 - p1
        val p32 = p2 - p3
        val point1 = p2 - 100.0f * p12.norm()
        val point3 = p2 - 100.0f * p32.norm()
        return Path().apply {
            moveTo(point1.x, point1.y)
            lineTo(p2.x, p2.y)
            lineTo(point3.x, point3.y)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if (points.size != 4) return

        val path = Path()
        // `first` only records whether `moveTo` has happened yet; its value is not read otherwise.
        var first: CGPoint? = null
        for (point in points) {
            if (first == null) path.moveTo(point.x, point.y)
            else path.lineTo(point.x, point.y)
            first = point
        }
        // Closing the path joins the last vertex back to the first, so the fill covers the whole
        // quadrilateral.
        path.close()
        canvas?.drawPath(path, fillPaint)

        // Each call passes a vertex with its two neighbors, in wrap-around order, so the brackets
        // land on `points[1]`, `[2]`, `[3]` and `[0]`: each corner exactly once.
        canvas?.drawPath(cornerPath(points[0], points[1], points[2]), strokePaint)
        canvas?.drawPath(cornerPath(points[1], points[2], points[3]), strokePaint)
        canvas?.drawPath(cornerPath(points[2], points[3], points[0]), strokePaint)
        canvas?.drawPath(cornerPath(points[3], points[0], points[1]), strokePaint)
    }

}
