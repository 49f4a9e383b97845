/*
 * Dims the whole view with half-transparent black and cuts a clear window near the bottom, framed
 * by a thin white outline. All margins and heights are set in dp and converted with the display
 * density. Both rectangles depend on the view's size, so onLayout recomputes them; the public
 * clearRect is what CameraActivity maps onto camera frames to pick the text it reads.
 */
package ch.abacus.docscan.ux.camera

import android.content.Context
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import ch.abacus.docscan.R
import ch.abacus.documentscanner.model.structure.CGSize

class EsrOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  View(context, attrs, defStyleAttr) {

  private val density: Float
  
  private val fillPaint: Paint
  private val strokePaint: Paint
  
  private val strokeHeight: Int
  private val strokeBottomMargin: Int
  private val strokeSideMargin: Int
  private val strokeInset: Int
  
  private val clearPaint: Paint

  private var strokeRect: Rect
  
  var clearRect: Rect

  var scale: CGSize = CGSize(1,1)

  var rotation: Int = 0
  
  init {
    val metrics = context.resources.displayMetrics
    // Multiplies every dp size below into pixels.
    density = metrics.density

    fillPaint = Paint().apply {
      // Alpha 128 makes the dimming about half transparent.
      color = ContextCompat.getColor(context,R.color.black)
      style = Paint.Style.FILL
      alpha = 128
    }

    strokePaint = Paint().apply {
      color = ContextCompat.getColor(context,R.color.white)
      style = Paint.Style.STROKE
      strokeCap = Paint.Cap.BUTT
      strokeWidth = density
      pathEffect = CornerPathEffect(8f)
    }
    
    // Cuts a transparent window into the dimmed overlay
    clearPaint = Paint().apply {
      style = Paint.Style.FILL
      pathEffect = CornerPathEffect(4f)
      xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    }
    
    strokeHeight = (56.0 * density).toInt()
    strokeBottomMargin = (40 * density).toInt()
    strokeSideMargin = (32 * density).toInt()
    strokeInset = (4 * density).toInt()

    // width and height are still 0 during construction, so both rectangles get their real
    // positions only in onLayout.
    strokeRect = Rect(strokeSideMargin, height - strokeHeight - strokeBottomMargin, width - (strokeSideMargin * 2), height - strokeBottomMargin)

    clearRect = Rect( strokeSideMargin + strokeInset,
                      height - strokeHeight - strokeBottomMargin + strokeInset,
                      width - strokeSideMargin - strokeInset,
                      height - strokeBottomMargin - strokeInset)

  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)

    // The order matters: dim everything first, then punch the window, then draw the outline on
    // top.
    canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), fillPaint)

    canvas?.drawRect(clearRect, clearPaint)
    canvas?.drawRect(strokeRect, strokePaint)
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    if (changed) {
      // With density 2.0 and a 1080×1920 view this gives strokeRect (64, 1728, 1016, 1840).
      strokeRect.left = strokeSideMargin
      strokeRect.top = height - strokeHeight - strokeBottomMargin
      strokeRect.right = width - strokeSideMargin
      strokeRect.bottom = height - strokeBottomMargin

      // The window sits 4 dp inside the outline; in the same example clearRect is (72, 1736, 1008,
      // 1832).
      clearRect.left = strokeRect.left + strokeInset
      clearRect.top = strokeRect.top + strokeInset
      clearRect.right = strokeRect.right - strokeInset
      clearRect.bottom = strokeRect.bottom - strokeInset      
    }
  }

}
