package ch.abacus.docscan.ux.camera

import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Size

/**
 * Calculate a cutout rectangle from [clearRect] which is defined on a rectangle
 * having the dimensions [viewSize].
 */
fun Bitmap.cropRect(viewSize: Size, clearRect: Rect): Rect? {
  /** zoom ratio->  original view min*/
  val ratio = minOf(
    this.width / viewSize.width.toDouble(),
    this.height / viewSize.height.toDouble()
  )

  // Scaling the view size by the smaller ratio leaves it no larger than the bitmap on either axis,
  // so it fits inside the bitmap.
  val originalViewSize = Size(
    (viewSize.width * ratio).toInt(),
    (viewSize.height * ratio).toInt()
  )

  // Offset of the scaled view inside the bitmap, centred. Example: bitmap 1000x800, view 500x500,
  // ratio 1.6, scaled view 800x800, so the top left is (100, 0).
  val originalTopLeft = Pair(
    -((originalViewSize.width - width) / 2.0).toInt(),
    -((originalViewSize.height - height) / 2.0).toInt()
  )

  val cutoutRect = Rect(
    originalTopLeft.first + (clearRect.left * ratio).toInt(),
    originalTopLeft.second + (clearRect.top * ratio).toInt(),
    originalTopLeft.first + (clearRect.right * ratio).toInt(),
    originalTopLeft.second + (clearRect.bottom * ratio).toInt()
  )

  // intersect clips the cutout to the bitmap bounds in place. A cutout lying wholly outside the
  // bitmap gives null.
  if (!cutoutRect.intersect(0, 0, width, height)) {
    return null
  }

  return cutoutRect
}
