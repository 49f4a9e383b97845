/*
 * IconView that reports itself to accessibility services under its own class name, so it is
 * announced as this class and not as the plain view it extends.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class IconButton extends IconView {

    public IconButton(Context context) {
        this(context, null, 0);
    }

    public IconButton(Context context, AttributeSet attrs) {
        // Only the XML path defaults to the theme's buttonStyle attribute; the code-only
        // constructor passes 0, so it gets no default style.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public IconButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(IconButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(IconButton.class.getName());
    }
}
