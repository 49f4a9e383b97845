package ch.abacus.android.lib.widget;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * A LunchBar shows a custom content view as a transient bar at the bottom of its parent.
 * Clicking the bar dismisses it.
 */

public final class LunchBar extends BaseTransientBottomBar<LunchBar> {
    /**
     * Starts true because a new bar is not showing; it guards show() and dismiss() so repeated
     * calls reach the base class only once per cycle. A bar that hides itself (timeout, swipe)
     * sets it again through the callback added in the constructor.
     */
    private boolean dismissed;

    /**
     * @param parent
     *         The parent for this LunchBar. LunchBar needs a suitable parent which provides a suitable
     *         {@link ViewGroup} throughout the show and hide operations.
     * @param content
     *         The content view to display in this LunchBar. A custom view can be used to completely
     *         customise the appearance of the LunchBar.
     * @param contentViewCallback
     *         The content view callback to control the behaviour of the given content view.
     */
    public LunchBar(final ViewGroup parent,
                    final View content,
                    final com.google.android.material.snackbar.ContentViewCallback contentViewCallback) {
        super(parent, content, contentViewCallback);
        dismissed = true;

        final View barView = getView();
        // Clicks anywhere on the bar dismiss it, and the padding and background are cleared so the
        // custom content decides the whole look.
        barView.setOnClickListener(v -> dismiss());
        barView.setPadding(0, 0, 0, 0);
        barView.setBackground(null);
        addCallback(new BaseCallback<LunchBar>() {
            @Override
            public void onDismissed(final LunchBar transientBottomBar, final int event) {
                dismissed = true;
            }
        });
    }

    @Override
    public void dismiss() {
        // Also stops a second dismissal from the click listener once the bar has already been
        // dismissed.
        if(!dismissed) {
            dismissed = true;
            super.dismiss();
        }
    }

    @Override
    public void show() {
        if(dismissed) {
            dismissed = false;
            super.show();
        }
    }
}
