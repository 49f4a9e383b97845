/*
 * Pairs a string-resource label with an intent; the label is resolved against a caller's context,
 * and the static invoke launches the intent.
 */
package ch.abacus.android.lib.util.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * A labelled action the user can take, e.g. the fix-it action of an error: it starts an activity.
 */
public class Action {

    private final int labelResId;
    private final Intent intent;

    /**
     * @param labelResId string resource of the label
     * @param intent     intent of the activity to start
     */
    public Action(int labelResId, Intent intent) {
        this.labelResId = labelResId;
        this.intent = intent;
    }

    public CharSequence getLabel(Context context) {
        // getText keeps any styling of the resource, which a String would lose.
        return context.getText(labelResId);
    }

    /**
     * Starts the action's activity from the given activity.
     *
     * @return true if the activity was started
     */
    public static boolean invoke(Activity activity, Action action) {
        // Only ActivityNotFoundException, thrown when nothing resolves the intent, turns into
        // false; any other exception from startActivity reaches the caller.
        try {
            activity.startActivity(action.intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
