// Stand-in for the camera device where CameraX can't bind (no camera, e.g. under Robolectric): the
// picture it "takes" is the image file named by the setting docscan.camera.image (a system
// property). Without that setting it has no picture.
package ch.abacus.docscan.ux.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class FileCamera {
    fun picture(): Bitmap? {
        val path = System.getProperty("docscan.camera.image") ?: return null
        return BitmapFactory.decodeFile(path)
    }
}
