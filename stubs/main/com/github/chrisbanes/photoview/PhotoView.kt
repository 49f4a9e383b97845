// Replacement of PhotoView (com.github.chrisbanes.photoview, not served): an ImageView that zooms
// with a pinch (1x to 5x), pans by dragging and goes back to fit with a double tap.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

open class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // Null while the image is shown fitted; otherwise the fitted matrix with the zoom on top.
    private var zoom: Matrix? = null
    private var scale = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Zoom is held between 1x and 5x in this stub, whereas PhotoView's default range is 1x
            // to 3x.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 5f) / scale
            scale *= factor
            zoomMatrix().postScale(factor, factor, detector.focusX, detector.focusY)
            imageMatrix = Matrix(zoom)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val matrix = zoom ?: return false
            matrix.postTranslate(-distanceX, -distanceY)
            imageMatrix = Matrix(matrix)
            return true
        }

        // A double tap always returns to fit here, whereas PhotoView steps through its medium and
        // maximum scales first.
        override fun onDoubleTap(e: MotionEvent): Boolean {
            fit()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        return true
    }

    // A new image is shown fitted again.
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        fit()
    }

    private fun fit() {
        zoom = null
        scale = 1f
        scaleType = ScaleType.FIT_CENTER
    }

    private fun zoomMatrix(): Matrix {
        return zoom ?: Matrix(imageMatrix).also {
            zoom = it
            scaleType = ScaleType.MATRIX
        }
    }
}
