/*
 * Static helpers that scale dp and millimetre lengths to pixels using the system display metrics.
 */
package ch.abacus.android.lib.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Converts physical lengths to pixels of the device display. Uses the system resources, so it
 * works without a Context, e.g. in static initializers.
 */
public class DisplayUtils {

    private static final float MM_PER_INCH = 25.4f;

    public static float dpToPx(float dp) {
        // applyDimension multiplies by the display density, e.g. 8 dp at density 2 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    /**
     * Millimeters to pixels along the horizontal axis (uses the horizontal density).
     */
    public static float mmToPxX(float mm) {
        // Dividing by 25.4 turns millimetres into inches before the multiplication by dots per
        // inch: 10 mm at xdpi 254 gives 100 px.
        return mm * getDisplayMetrics().xdpi / MM_PER_INCH;
    }

    /**
     * Millimeters to pixels along the vertical axis (uses the vertical density).
     */
    public static float mmToPxY(float mm) {
        return mm * getDisplayMetrics().ydpi / MM_PER_INCH;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
