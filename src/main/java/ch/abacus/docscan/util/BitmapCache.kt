/*
 * Holds one process-wide LruCache of bitmaps keyed by string, capped at ten entries.
 */
package ch.abacus.docscan.util

import android.graphics.Bitmap
import android.util.LruCache

class BitmapCache {
    companion object {
       val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()

       val cacheSize = 10

       val memoryCache = object : LruCache<String, Bitmap>(cacheSize) {}
    }
}
