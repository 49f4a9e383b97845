package ch.abacus.android.lib.util.message;

import android.app.Activity;
import android.content.Context;

public interface MessageCallback {
    /**
     * Action ids passed back to getActionLabel and onActionClicked.
     */
    int[] getActions();

    CharSequence getActionLabel(Context context, int action);

    /**
     * @param action the action which has been clicked
     */
    boolean onActionClicked(Activity activity, int action);

    void onShown();

    void onDismissed();
}
