// Replacement for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit doesn't run on a plain JVM):
// holds the bitmap or camera frame and its rotation for the Tesseract-backed TextRecognizer in
// com.google.mlkit.vision.text. Only the members the code calls, and the getters the recognizer reads.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.media.Image;

public class InputImage {
    private final Bitmap bitmap;
    private final Image mediaImage;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, Image mediaImage, int rotationDegrees) {
        this.bitmap = bitmap;
        this.mediaImage = mediaImage;
        this.rotationDegrees = rotationDegrees;
    }

    /** rotationDegrees: the clockwise rotation (0, 90, 180, 270) that makes the image upright. */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        // The rotation is stored unchecked here, whereas ML Kit's InputImage rejects any value
        // other than 0, 90, 180 or 270.
        return new InputImage(bitmap, null, rotationDegrees);
    }

    /** A YUV_420_888 camera frame; its luma plane is what gets read. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        return new InputImage(null, image, rotationDegrees);
    }

    public Bitmap getBitmapInternal() {
        return bitmap;
    }

    public Image getMediaImage() {
        return mediaImage;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
