/*
 * Lets a vertical scroll view give up a touch gesture whenever the gesture has so far moved
 * farther sideways than up or down, so horizontal swipes stay with child views while vertical
 * drags still scroll.
 */
package ch.abacus.android.deepscan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom made {@link ScrollView} to catch horizontal scrolling.
 */
public class CustomVerticalScrollView extends ScrollView {

    /**
     * Running totals of absolute travel on each axis since the last down event, plus the previous
     * pointer position they are measured from.
     */
    private float yDistance, xDistance, lastX, lastY;

    public CustomVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - lastX);
                yDistance += Math.abs(curY - lastY);
                lastX = curX;
                lastY = curY;
                // Example: moves of (+10, -3) then (-4, +2) give x 14 and y 5, so the gesture is
                // left to the child.
                if(xDistance > yDistance)
                    // do not intercept if horizontal scrolling is performed
                    return false;
        }

        // At down, and while vertical travel is at least horizontal, ScrollView's own rules
        // decide.
        return super.onInterceptTouchEvent(ev);
    }
}
