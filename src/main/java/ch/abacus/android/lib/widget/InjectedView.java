/*
 * Base frame layout that inflates the layout named by the subclass's InjectContent annotation,
 * adds it filling the frame, and then binds the ButterKnife fields of this view. Binding runs
 * after addView so the bound ids can be found in the inflated content.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import ch.abacus.android.lib.annotation.InjectContent;

public abstract class InjectedView extends FrameLayout {

    private static final LayoutParams ITEM_LAYOUT_PARAMS = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    public InjectedView(Context context) {
        this(context, null, 0);
    }

    public InjectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InjectedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        InjectContent injectContent = getClass().getAnnotation(InjectContent.class);
        // Without the annotation the layout id is 0.
        @LayoutRes int layoutId = injectContent != null ? injectContent.value() : 0;
        View view = inflate(getContext(), layoutId, null);

        // FrameLayout skips onDraw by default; clearing the flag lets subclasses draw.
        setWillNotDraw(false);
        addView(view, ITEM_LAYOUT_PARAMS);
        ButterKnife.bind(this);
    }
}
