/*
 * Looks up the frame holding an activity's layout through the platform content id.
 */
package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.view.View;

/**
 * Activity helpers.
 */
public class ActivityUtils {

    /**
     * @return the activity's content view (the parent of the view set with setContentView), or null
     * before the window has a decor view
     */
    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
