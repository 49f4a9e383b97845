/*
 * Draws the four-corner document outline over an aspect-fitted image and maps touches between view
 * and image coordinates. imageSize must be set before imageViewSize, whose setter derives
 * realImageViewSize, the size the image takes on screen. scaledPoint and unscaledPoint convert
 * with that size and this view's own width and height. perimeter keeps corners in image pixels;
 * pointIndexForPoint finds the corner nearest a touch, and movePoint writes a dragged position
 * back.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.Size
import android.view.View
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.docscan.model.minus
import ch.abacus.docscan.model.mod
import ch.abacus.documentscanner.model.structure.CGPoint

class AdjustOverlayView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var strokePaint: Paint
    private var fillPaint: Paint

    val density = context.resources.displayMetrics.density

    lateinit var imageSize: Size
    /**
     * The setter reads the lateinit imageSize, so assigning this first throws.
     */
    var imageViewSize: Size = Size(1, 1) // a dummy size for now
        set(value) {
            field = value
            // calculates the actual bounds of the image considering aspect ratio of image vs actual screen width and
            // height. The modelPoints will be matched against actual screen pixels of tap and dragging movements. For
            // accuracy we need to translate and scale them to the original images measures.
            val aspectRatio = imageSize.aspectRatio()
            // A relatively taller image fits the height, otherwise the width; e.g. a 1000x2000
            // image (2.0) in a 1080x1920 view (1.78) gives 960x1920.
            realImageViewSize = if (aspectRatio > imageViewSize.aspectRatio()) {
                Size(
                    (imageViewSize.height / aspectRatio).toInt(),
                    imageViewSize.height
                )
            } else {
                Size(imageViewSize.width, (imageViewSize.width * aspectRatio).toInt())
            }
        }

    lateinit var realImageViewSize: Size

    /**
     * Corner positions in image pixels; assigning a new list redraws, but in-place edits do not.
     */
    var perimeter = mutableListOf<CGPoint>()
        set(value) {
            field = value
            invalidate()
        }

    init {
        strokePaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.true_blue)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = 2f * density
            isAntiAlias = true
        }

        fillPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.true_blue)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
    }

    private fun scaledPoint(point: CGPoint): CGPoint {

        // The image is shown at realImageViewSize; both axes use the same factor to keep the
        // aspect ratio.
        val scale: Float = realImageViewSize.width.toFloat() / imageSize.width

        // Integer division centres the fitted image; with a 1080 px wide view, a fitted width of
        // 960 and scale 0.48, image x = 500 maps to 60 + 240 = 300.
        val x = (width - realImageViewSize.width) / 2 + point.x * scale
        val y = (height - realImageViewSize.height) / 2 + point.y * scale
        return CGPoint(x, y)
    }

    private fun unscaledPoint(point: CGPoint): CGPoint {
        val scale: Float = imageSize.width.toFloat() / realImageViewSize.width

        // Inverse of scaledPoint: removes the centring offset, then scales view pixels back up to
        // image pixels.
        val x = (point.x - (width - realImageViewSize.width) / 2) * scale
        val y = (point.y - (height - realImageViewSize.height) / 2) * scale
        return CGPoint(x, y)

    }

    /**
     * Returns fractions of the image width and height; touches outside the image give values below
     * 0 or above 1.
     */
    fun normalizedPoint(point: CGPoint): CGPoint {
        val denormalizedPoint = unscaledPoint(point)
        val x = denormalizedPoint.x / imageSize.width
        val y = denormalizedPoint.y / imageSize.height
        return CGPoint(x, y)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Nothing is drawn unless exactly four corners are set.
        if (perimeter.size != 4) {
            return
        }

        val scaledPoints = perimeter.map {
            scaledPoint(it)
        }

        var lastPoint: CGPoint? = null
        Path().let { path ->
            scaledPoints.forEach { point ->
                lastPoint?.let {
                    path.lineTo(point.x, point.y)
                } ?: run {
                    path.moveTo(point.x, point.y)
                }
                lastPoint = point
            }

            // Closing joins the last corner back to the first, forming the quadrilateral.
            path.close()
            canvas.drawPath(path, strokePaint)

            val circleRadius = density * 6f
            scaledPoints.forEach { point ->
                canvas.drawOval(
                    point.x - circleRadius, point.y - circleRadius,
                    point.x + circleRadius, point.y + circleRadius,
                    fillPaint
                )
            }
        }
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }

    fun pointIndexForPoint(cgPoint: CGPoint, context: Context): Int {
        val scaledPoints = perimeter.map {
            scaledPoint(it)
        }

        var minIndex = -1
        var minDistance = Float.MAX_VALUE

        // Strict less-than keeps the earliest index on ties, and an empty perimeter leaves
        // minIndex at -1.
        scaledPoints.forEachIndexed { index, point ->
            val distance = mod(cgPoint - point)
            if (distance < minDistance) {
                minDistance = distance
                minIndex = index
            }
        }

        val metrics = context.resources.displayMetrics
        // The distance is divided by the display density; beyond 44 no corner is picked and -1
        // is returned.
        if (minDistance / metrics.density > 44) {
            return -1
        }
        return minIndex
    }

    fun movePoint(pointIndex: Int, cgPoint: CGPoint) {
        // Edits the list in place, so the perimeter setter does not run and invalidate is called
        // here; pointIndex must be inside the list.
        perimeter[pointIndex] = unscaledPoint(cgPoint)
        invalidate()
    }
}
