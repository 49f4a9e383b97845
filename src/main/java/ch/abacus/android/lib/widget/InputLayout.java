/*
 * Vertical layout that wraps an input with a hint label above it and an error label below it. The
 * constructor adds both labels, and the initialized flag then switches addView into a mode that
 * puts later children between them and tracks the first view found by the inputComponent id, or
 * the child itself when no id is set. The hint becomes the label for that input, and removing its
 * child clears the link.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.abacus.android.lib.R;

public class InputLayout extends LinearLayout {

    private static final String TAG = InputLayout.class.getName();
    private static final MarginLayoutParams ITEM_LAYOUT_PARAMS = new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    protected View childWithInputView;
    protected View inputView;
    protected TextView hintView;
    protected TextView errorView;

    /**
     * -1 means no inputComponent attribute was given, so the added child itself is taken as the
     * input.
     */
    private int inputComponent = -1;
    /**
     * Stays false while the constructor adds the hint and error views, so they skip input tracking
     * and reordering in addView.
     */
    private boolean initialized;

    public InputLayout(Context context) {
        this(context, null, 0);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);

        hintView = (TextView) LayoutInflater.from(context).inflate(R.layout.hint_text_view, null);
        hintView.setVisibility(GONE);

        errorView = (TextView) LayoutInflater.from(context).inflate(R.layout.error_text_view, null);
        errorView.setVisibility(GONE);

        addView(hintView, ITEM_LAYOUT_PARAMS);
        addView(errorView, ITEM_LAYOUT_PARAMS);

        // Uses child 1 for the baseline, which is the first child added after construction, since
        // later children go before the error view.
        setBaselineAlignedChildIndex(1);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputLayout);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.InputLayout_hint) {
                setHint(a.getText(attr));
            }
            if (attr == R.styleable.InputLayout_inputComponent) {
                // Id of a view inside an added child that should serve as the input.
                inputComponent = a.getResourceId(attr, 0);
            }
        }
        a.recycle();

        initialized = true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (initialized) {
            // Only the first match is tracked; later children are added without changing the
            // input.
            if (inputView == null) {
                // When this child lacks the id, inputView stays null and the next added child is
                // searched.
                View nextView = inputComponent != -1 ? child.findViewById(inputComponent) : child;

                inputView = nextView;
                if (nextView != null) {
                    childWithInputView = child;
                    hintView.setLabelFor(inputView.getId());
                }
            }

            // Keep the error view as the last child
            if (index == -1) {
                // With only the hint and the error present the count is 2, so an appended child
                // lands at index 1, between them.
                index = getChildCount() - 1;
            }
        }
        super.addView(child, index, params);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Clearing the link lets the next added child become the input.
        if (childWithInputView == child) {
            hintView.setLabelFor(View.NO_ID);
            inputView = null;
            childWithInputView = null;
        }
    }

    public View getInputView() {
        return inputView;
    }

    public void setError(CharSequence error) {
        errorView.setText(error);
        // Null hides the error label, while an empty string keeps it visible.
        errorView.setVisibility(error != null ? VISIBLE : GONE);
    }

    public CharSequence getHint() {
        return hintView.getText();
    }

    public void setHint(CharSequence hint) {
        hintView.setText(hint);
        // The same null rule as setError applies to the hint label.
        hintView.setVisibility(hint != null ? VISIBLE : GONE);
    }

}
