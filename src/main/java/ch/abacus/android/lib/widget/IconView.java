/*
 * Draws one drawable as a square icon of a set pixel size, centered inside the padding and
 * optionally tinted from a color state list. XML attributes set the drawable, size and color at
 * construction, and setters change them later and rerun updateDrawableState. On API 21+ that
 * method hands the tint list and mode to the drawable; on older versions it builds a
 * PorterDuffColorFilter from the color for the current state. The view registers as the drawable's
 * callback so its invalidations and scheduling go through this view, and onMeasure asks for the
 * icon size plus padding.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.Objects;

public class IconView extends View {

    private static final String TAG = IconView.class.getName();

    private static final boolean USE_API21_TINT_MODE = true;

    /**
     * 16dp converted to pixels when the class is initialized, used when no iconSize attribute is
     * given.
     */
    private static final int DEFAULT_ICON_SIZE = (int) DisplayUtils.dpToPx(16);

    private Drawable iconDrawable;
    /**
     * Colors per view state; null means the icon is not tinted.
     */
    private ColorStateList tintList;
    /**
     * Square edge length in pixels, used by both onMeasure and onDraw.
     */
    private int iconSize;
    /**
     * Null falls back to SRC_IN when tinted and, on API 21+, to DST when untinted, which leaves
     * the icon's pixels unchanged.
     */
    private PorterDuff.Mode porterDuffMode;

    // Not needed in API >= 21
    private PorterDuffColorFilter colorFilter;
    /**
     * Last color taken from tintList before API 21; it starts at 0, so a first resolved color of 0
     * does not count as a change.
     */
    private int currentIconColor;

    public IconView(Context context) {
        this(context, null, 0);
    }

    public IconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Boxed so that a missing attribute can be told apart from a size of 0.
        Integer size = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconView);
            int n = a.getIndexCount();
            for (int i = 0; i < n; i++) {
                int attr = a.getIndex(i);

                if (attr == R.styleable.IconView_iconDrawable) {
                    int resId = a.getResourceId(attr, 0);
                    // This may run before the color attribute is read, but the updateDrawableState
                    // call at the end applies the tint whatever the attribute order.
                    setIconResource(resId);
                } else if (attr == R.styleable.IconView_iconSize) {
                    size = a.getDimensionPixelSize(attr, 0);
                } else if (attr == R.styleable.IconView_iconColor) {
                    tintList = a.getColorStateList(attr);
                }
            }
            a.recycle();
        }
        iconSize = size != null ? size : DEFAULT_ICON_SIZE;
        updateDrawableState();
    }

    public void setIconDrawable(@Nullable Drawable drawable) {
        // Reusing the same instance, or a drawable with an equal constant state such as one loaded
        // twice from the same resource, counts as no change.
        if (iconDrawable == drawable) {
            return;
        }
        if (iconDrawable != null && drawable != null && iconDrawable.getConstantState().equals(drawable.getConstantState())) {
            return;
        }

        if (iconDrawable != null) {
            // Detaching the old drawable stops its invalidations and scheduled frames from
            // reaching this view.
            iconDrawable.setCallback(null);
            unscheduleDrawable(iconDrawable);
        }

        iconDrawable = drawable;

        if (drawable != null) {
            iconDrawable.setCallback(this);
            // On API 21+ colorFilter stays null, so this clears any filter. Before 21 it reapplies
            // the current filter, because updateDrawableState skips setting a filter that compares
            // equal.
            iconDrawable.setColorFilter(colorFilter); // Ensure correct color filter
        }

        updateDrawableState();
        requestLayout();
    }

    public void setIconResource(@DrawableRes int resId) {
        // Context.getDrawable exists only from API 21, so older versions go through Resources; a
        // resId of 0 clears the icon.
        if (Build.VERSION.SDK_INT >= 21) {
            setIconDrawable(resId != 0 ? getContext().getDrawable(resId) : null);
        } else {
            setIconDrawable(resId != 0 ? getResources().getDrawable(resId) : null);
        }
    }

    public void setIconBitmap(@Nullable Bitmap bitmap) {
        // Wrapping with the view's resources lets BitmapDrawable scale the bitmap for the screen
        // density.
        setIconDrawable(bitmap != null ? new BitmapDrawable(getResources(), bitmap) : null);
    }

    public @Nullable Drawable getIconDrawable() {
        return iconDrawable;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        requestLayout();
    }

    public void setIconColor(ColorStateList colors, PorterDuff.Mode porterDuffMode) {
        // The mode is stored before the identity check, so passing the same list keeps the new
        // mode without an update; setPorterDuffMode applies a mode at once.
        this.porterDuffMode = porterDuffMode;
        if (tintList == colors) {
            return;
        }
        tintList = colors;
        updateDrawableState();
    }

    public void setIconColor(@ColorInt int color, PorterDuff.Mode porterDuffMode) {
        setIconColor(ColorStateList.valueOf(color), porterDuffMode);
    }

    public void setIconColorRes(@ColorRes int color, PorterDuff.Mode porterDuffMode) {
        setIconColor(ContextCompat.getColor(getContext(), color), porterDuffMode);
    }

    public final ColorStateList getIconColors() {
        return tintList;
    }

    public PorterDuff.Mode getPorterDuffMode() {
        return porterDuffMode;
    }

    public void setPorterDuffMode(PorterDuff.Mode mode) {
        if (porterDuffMode != mode) {
            porterDuffMode = mode;
            // Dropping the cached filter makes the pre-21 branch build and apply a fresh filter
            // with the new mode.
            colorFilter = null;

            updateDrawableState();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int minimumWidth = getSuggestedMinimumWidth();
        int minimumHeight = getSuggestedMinimumHeight();
        // The icon plus padding, but at least the suggested minimum: a 48px icon with 8px padding
        // on each side asks for 64px, which resolveSizeAndState then fits to the parent's spec.
        int desiredWidth = Math.max(minimumWidth, iconSize + getPaddingLeft() + getPaddingRight());
        int desiredHeight = Math.max(minimumHeight, iconSize + getPaddingBottom() + getPaddingTop());
        setMeasuredDimension(resolveSizeAndState(desiredWidth, widthMeasureSpec, 0), resolveSizeAndState(desiredHeight, heightMeasureSpec, 0));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Re-resolves the tint and forwards the new view state to the icon on every state change,
        // such as pressed or focused.
        updateDrawableState();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this check the icon's invalidate and scheduling callbacks would be ignored.
        return iconDrawable == who || super.verifyDrawable(who);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        // Lets the icon snap to its current state when the framework asks, as the view's own
        // drawables do.
        if (iconDrawable != null) iconDrawable.jumpToCurrentState();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (drawable == iconDrawable) {
            // Redraws the whole view because the icon's bounds are set only in onDraw.
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (iconDrawable == null) {
            return;
        }
        final int paddingLeft = getPaddingLeft();
        final int paddingRight = getPaddingRight();
        final int paddingBottom = getPaddingBottom();
        final int paddingTop = getPaddingTop();

        // Centers the icon in the padded area: width 100, left and right padding 10 each and icon
        // 48 give dx = (100-20-48)/2+10 = 26, and integer division drops odd pixels.
        final int dx = (getWidth() - paddingLeft - paddingRight - iconSize) / 2 + paddingLeft;
        final int dy = (getHeight() - paddingBottom - paddingTop - iconSize) / 2 + paddingTop;
        // Bounds are recomputed on every draw, so size or layout changes need no separate bounds
        // update.
        iconDrawable.setBounds(dx, dy, dx + iconSize, dy + iconSize);
        iconDrawable.draw(canvas);
    }


    /**
     * Updates the drawable state of this view.
     */
    private void updateDrawableState() {
        // The view's current state set, used both to pick the pre-21 tint color and to update the
        // icon's own state.
        final int[] drawableState = getDrawableState();

        boolean changed = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (iconDrawable != null) {
                // A null list removes the platform tint; the drawable resolves colors per state
                // itself.
                iconDrawable.setTintList(tintList);
                if (tintList != null) {
                    if (porterDuffMode != null) {
                        iconDrawable.setTintMode(porterDuffMode);
                    } else {
                        iconDrawable.setTintMode(PorterDuff.Mode.SRC_IN);
                    }
                } else {
                    if (porterDuffMode != null) {
                        iconDrawable.setTintMode(porterDuffMode);
                    } else {
                        iconDrawable.setTintMode(PorterDuff.Mode.DST);
                    }
                }
            }
        } else {
            if (iconDrawable != null) {
                PorterDuffColorFilter newFilter = null;
                if (tintList != null) {
                    // The color for the current state, or 0 when the list has no entry for it.
                    int color = tintList.getColorForState(drawableState, 0);
                    if (currentIconColor != color) {
                        changed = true;
                        currentIconColor = color;
                    }
                    if (porterDuffMode != null) {
                        newFilter = new PorterDuffColorFilter(currentIconColor, porterDuffMode);
                    } else {
                        newFilter = new PorterDuffColorFilter(currentIconColor, PorterDuff.Mode.SRC_IN);
                    }
                }

                // Only a filter that differs is applied, and a null newFilter removes tinting once
                // tintList has been cleared.
                if (!Objects.nullSafeEquals(newFilter, colorFilter)) {
                    colorFilter = newFilter;
                    iconDrawable.setColorFilter(colorFilter);
                    changed = true;
                }
            } else {
                colorFilter = null;
            }
        }

        if (iconDrawable != null) {
            // setState returns whether the drawable's look changed, and either kind of change
            // leads to a single invalidate.
            changed |= iconDrawable.setState(drawableState);
        }
        if (changed) {
            invalidate();
        }
    }

}
