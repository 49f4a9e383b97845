// Replacement for org.opencv.android.Utils of OpenCV's Android build (absent from the desktop OpenCV
// Java API on the class path): copies pixels between an android.graphics.Bitmap and a Mat in Java.
// Only the members the code calls.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /** Fills mat with the bitmap's pixels as an RGBA CV_8UC4 image of the same size. */
    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] argb = new int[w * h];
        bmp.getPixels(argb, 0, w, 0, 0, w, h);
        byte[] rgba = new byte[w * h * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[4 * i] = (byte) (c >> 16);
            rgba[4 * i + 1] = (byte) (c >> 8);
            rgba[4 * i + 2] = (byte) c;
            rgba[4 * i + 3] = (byte) (c >>> 24);
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes a CV_8UC1 (gray), CV_8UC3 (RGB) or CV_8UC4 (RGBA) mat of the bitmap's size into the bitmap. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), type = mat.type();
        // A size or type mismatch throws IllegalArgumentException here, whereas OpenCV's native
        // Utils throws CvException; OpenCV also accepts only ARGB_8888 or RGB_565 bitmaps, which
        // this stub does not check.
        if (w != bmp.getWidth() || h != bmp.getHeight()) {
            throw new IllegalArgumentException("Mat " + w + "x" + h + " does not fit the bitmap " + bmp.getWidth() + "x" + bmp.getHeight());
        }
        if (type != CvType.CV_8UC1 && type != CvType.CV_8UC3 && type != CvType.CV_8UC4) {
            throw new IllegalArgumentException("Mat type " + CvType.typeToString(type) + " is not CV_8UC1, CV_8UC3 or CV_8UC4");
        }
        int channels = mat.channels();
        byte[] bytes = new byte[w * h * channels];
        mat.get(0, 0, bytes);
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int o = i * channels;
            int r = bytes[o] & 0xff;
            int g = channels == 1 ? r : bytes[o + 1] & 0xff;
            int b = channels == 1 ? r : bytes[o + 2] & 0xff;
            int a = channels == 4 ? bytes[o + 3] & 0xff : 0xff;
            argb[i] = (a << 24) | (r << 16) | (g << 8) | b;
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
