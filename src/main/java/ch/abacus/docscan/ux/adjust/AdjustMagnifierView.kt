/*
 * Draws an unscaled close-up of a bitmap centred on a touch point given as image fractions.
 * setImageBitmap builds the BitmapShader and records imageSize, and onDraw adds the close-up only
 * after that. Each touchPoint change redraws. The shader is shifted so the touched pixel sits at
 * the view centre, and the background colour is painted wherever the view reaches past the bitmap.
 */
package ch.abacus.docscan.ux.adjust

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Size
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.docscan.model.div
import ch.abacus.documentscanner.model.structure.CGPoint

class AdjustMagnifierView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        const val ZOOM_SCALE = 5f
    }

    private var maskPaint: Paint
    private var fixedZoomPoint: CGPoint
    /**
     * Read as a fraction of the image width and height, since onDraw multiplies it by the bitmap's
     * pixel size.
     */
    var touchPoint: CGPoint = CGPoint(0f, 0f)
        set(value) {
            field = value
            invalidate()
        }
    var imageSize: Size? = null
    var paint: Paint = Paint()
    lateinit var shader: BitmapShader

    init {
        maskPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.adjust_bg)
            style = Paint.Style.FILL
        }
        fixedZoomPoint = CGPoint(width.toFloat(), height.toFloat()) / 2f
    }

    override fun setImageBitmap(bm: Bitmap?) {
        super.setImageBitmap(bm)
        // A null bitmap throws here; CLAMP repeats edge pixels beyond the bitmap, which the masks
        // in onDraw then cover.
        shader = BitmapShader(bm!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        // Set last, because onDraw treats a non-null imageSize as proof that the shader exists.
        imageSize = Size(bm.width, bm.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        imageSize?.let { imageSize ->
            val matrix = Matrix()

            // Moves the touched pixel to the view centre at one bitmap pixel per view pixel; e.g.
            // a 200 px wide view, a 1000 px wide image and x = 0.5 give 100 - 500 = -400.
            val localShiftX = width / 2f - touchPoint.x * imageSize.width
            val localShiftY = height / 2f - touchPoint.y * imageSize.height

            matrix.postTranslate(localShiftX, localShiftY)

            paint.shader.setLocalMatrix(matrix)

            canvas.drawRect(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                paint
            )

            // A positive shift means the bitmap's left edge lies inside the view; e.g. x = 0 in
            // that view gives 100, masking 0 to 100.
            if (localShiftX > 0) {
                canvas.drawRect(
                    0f,
                    0f,
                    localShiftX,
                    height.toFloat(),
                    maskPaint
                )
            }

            // The bitmap's right edge is at localShiftX + imageSize.width; the strip past it is
            // masked when that edge falls inside the view.
            if (width - localShiftX > imageSize.width) {
                canvas.drawRect(
                    localShiftX + imageSize.width,
                    0f,
                    width.toFloat(),
                    height.toFloat(),
                    maskPaint
                )
            }

            if (localShiftY > 0) {
                canvas.drawRect(
                    0f,
                    0f,
                    width.toFloat(),
                    localShiftY,
                    maskPaint
                )
            }

            if (height - localShiftY > imageSize.height) {
                canvas.drawRect(
                    0f,
                    localShiftY + imageSize.height,
                    width.toFloat(),
                    height.toFloat(),
                    maskPaint
                )
            }
        }
    }
}
