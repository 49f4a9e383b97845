/*
 * Draws a round capture control on top of the image button: a dark translucent disc, a white
 * center dot, a steel ring, a white progress arc over the ring, and, in tick mode, a check icon.
 * All sizes are given in dp and multiplied by `density`. Each setter for `centerVisible`,
 * `tickButton` and `progress` stores its value and calls `invalidate()`, so the next `onDraw`
 * shows the change.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R

class ProgressButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {
    private val paintBlack : Paint
    private val paintWhite : Paint
    private val strokeSteel : Paint
    private val strokeWhite : Paint
    /**
     * Pixels per dp. It falls back to 2.0 when the resources or display metrics are unavailable.
     */
    val density: Float

    var centerVisible: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    var tickButton: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    /**
     * Percentage: 100 is a full circle.
     */
    var progress: Float = 0.0f
    set(value)
    {
        field = value
        invalidate()
    }

    init {
        val displayMetrics = context.resources?.displayMetrics
        density = displayMetrics?.density ?: 2.0f

        paintBlack = Paint().apply {
            // ARGB hex string; the leading "9a" is the alpha byte, which makes the disc partly
            // transparent.
            color = Color.parseColor("#9a212529")
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        paintWhite = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        }

        strokeSteel = Paint().apply {
            color = ContextCompat.getColor(context, R.color.steel)
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = 3.0f * density
            isAntiAlias = true
        }

        strokeWhite = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = 3.0f * density
            isAntiAlias = true
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val cx = width / 2.0f

        val cy = height / 2.0f
        // Radii in dp: the 26 dp disc encloses the 20.5 dp ring, which encloses the 16 dp center
        // dot.
        val bigRadius = 26.0f * density
        val smallRadius = 16.0f * density
        val sliderRadius = 20.5f * density
        // Tick mode omits the dark disc; the ring, any progress arc and the check icon are still
        // drawn.
        if (!tickButton) {
            canvas?.drawCircle(cx, cy, bigRadius, paintBlack)
        }
        if (centerVisible) {
            canvas?.drawCircle(cx, cy, smallRadius, paintWhite)
        }
        canvas?.drawCircle(cx, cy, sliderRadius, strokeSteel)
        if (progress > 0.0f) {
            // Android measures angles clockwise from 3 o'clock, so 270 is 12 o'clock. Sweep =
            // progress × 360 / 100; progress 25 sweeps 90 degrees, to 3 o'clock.
            canvas?.drawArc(cx-sliderRadius, cy-sliderRadius, cx+sliderRadius, cy+sliderRadius, 270.0f, (progress * 360.0f) / 100.0f, false, strokeWhite)
        }
        if (tickButton && canvas != null) {
            // The drawable is fetched again on every draw. It gets a 44 dp square centered on the
            // button.
            val drawable = resources.getDrawable(R.drawable.ic_done_44_px, null)
            drawable.invalidateSelf()
            drawable.setBounds((cx-22.0f * density).toInt(), (cy-22.0f * density).toInt(), (cx+22.0f * density).toInt(), (cy+22.0f * density).toInt())
            drawable.draw(canvas)
        }
    }
}
