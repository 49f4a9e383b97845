/*
 * Builds a horizontal row in code from styled attributes: an optional icon, a label that takes up
 * the spare width, and then a CheckBox. Clicking anywhere on the row toggles the checkbox. The
 * label, value, change listener and enabled state are passed through to the inner views.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.DisplayUtils;

public class Switch extends LinearLayout {
    private final CheckBox switchView;
    private final TextView labelText;

    public Switch(final Context context) {
        this(context, null);
    }

    public Switch(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Switch(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Drawable iconDrawable = null;
        int iconMargin = 0;
        // -1 marks a size that was not given; only a size of zero or more is passed to the icon.
        int iconSize = -1;

        String switchLabel = null;
        boolean switchValue = false;

        // Only attributes that are actually set are visited, so unset ones keep the defaults
        // above: no icon, zero margin, the icon view's own size, no label, unchecked.
        if(attrs != null) {
            // Only attributes present in attrs or the style are visited in the loop below, and the
            // array is recycled once it has been read.
            final TypedArray typedArray = context.obtainStyledAttributes(attrs,
                    R.styleable.Switch);
            final int n = typedArray.getIndexCount();
            for(int i = 0; i < n; i++) {
                final int attr = typedArray.getIndex(i);
                if(attr == R.styleable.Switch_iconDrawable) {
                    iconDrawable = typedArray.getDrawable(attr);
                } else if(attr == R.styleable.Switch_iconMargin) {
                    // The dimension is converted to whole pixels, so dp or sp values already match
                    // the screen density.
                    iconMargin = typedArray.getDimensionPixelSize(attr, 0);
                } else if(attr == R.styleable.Switch_iconSize) {
                    iconSize = typedArray.getDimensionPixelSize(attr, 0);
                } else if(attr == R.styleable.Switch_android_label) {
                    switchLabel = typedArray.getString(attr);
                } else if(attr == R.styleable.Switch_android_checked) {
                    switchValue = typedArray.getBoolean(attr, false);
                }
            }
            typedArray.recycle();
        }

        if(iconDrawable != null) {
            final IconView iconView = new IconView(context);
            iconView.setIconDrawable(iconDrawable);
            // A size of 0 set in XML is applied too, because the check is >= 0 and not > 0.
            if (iconSize >= 0) {
                iconView.setIconSize(iconSize);
            }

            final LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The end margin is the gap between the icon and the label that follows it.
            iconLayoutParams.setMarginEnd(iconMargin);
            addView(iconView, iconLayoutParams);
        }

        labelText = new TextView(context);
        labelText.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With weight 1 and WRAP_CONTENT width, the label gets all the width left over, which
        // pushes the checkbox to the end of the row.
        labelLayoutParams.weight = 1;
        addView(labelText, labelLayoutParams);

        switchView = new CheckBox(context);
        switchView.setGravity(Gravity.CENTER_VERTICAL);
        final LinearLayout.LayoutParams switchLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Weight 0 keeps the checkbox at its own width, with a fixed 10dp left margin between it
        // and the label.
        switchLayoutParams.weight = 0;
        switchLayoutParams.setMargins((int) DisplayUtils.dpToPx(10), 0, 0, 0);
        addView(switchView, switchLayoutParams);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // toggle changes the checked state, so any listener set through
                // setOnCheckedChangeListener fires for row clicks just as it does for direct
                // clicks.
                switchView.toggle();
            }
        });

        // These run last because labelText and switchView only exist from this point on.
        setLabel(switchLabel);
        setValue(switchValue);
    }

    public void setLabel(final CharSequence value) {
        labelText.setText(value);
    }

    /**
     * This takes a string resource id, not a number to display.
     */
    public void setLabel(final int value) {
        labelText.setText(value);
    }

    public CharSequence getLabel() {
        return labelText.getText();
    }

    public void setValue(final boolean value) {
        switchView.setChecked(value);
    }

    public boolean getValue() {
        return switchView.isChecked();
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // The listener is set on the inner CheckBox, so the button passed to the callback is that
        // CheckBox and not this Switch.
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // A disabled row also ignores clicks, which stops the row toggle; the label's enabled
        // state is left unchanged.
        switchView.setEnabled(enabled);
    }

    public interface OnCheckedChangeListener extends CompoundButton.OnCheckedChangeListener {

    }
}
