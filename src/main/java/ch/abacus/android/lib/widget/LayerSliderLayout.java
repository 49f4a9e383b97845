package ch.abacus.android.lib.widget;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.util.android.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Manages a single sliding element layered on top of fixed elements, which are revealed on
 * either side when the sliding element is moved horizontally.</p>
 *
 * <p>Elements have to explicitly declare their placement within {@code LayerSliderLayout} by
 * assigning values to the {@code elementType} layout parameter: START, END, LEFT, RIGHT or
 * SLIDER. LEFT maps to the component's left edge and RIGHT to the right one, while START and END
 * are mapped to left or right depending on whether the current Locale reads right to left.</p>
 *
 * <p>Note that only a single element may be granted sliding behavior.</p>
 */
public class LayerSliderLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener,
        Animation.AnimationListener {

    public static final int LAYOUT_START = 1;
    public static final int LAYOUT_LEFT = 2;
    public static final int LAYOUT_END = 3;
    public static final int LAYOUT_RIGHT = 4;
    public static final int LAYOUT_SLIDER = 5;

    public static final int DEFAULT_MIN_HEIGHT =
            (int) DisplayUtils.dpToPx(48f);

    /**
     * Default for {@code clickTolerance}.
     */
    public static final int DEFAULT_CLICK_TOLERANCE =
            (int) DisplayUtils.mmToPxY(2.5f);

    /**
     * Default for {@code slideStartDistanceThreshold}.
     */
    public static final int DEFAULT_SLIDE_START_DISTANCE_THRESHOLD =
            (int) DisplayUtils.mmToPxX(5f);

    /**
     * Default for {@code slideStartVibrationDuration}.
     */
    public static final int DEFAULT_SLIDE_START_VIBRATION_DURATION = 16;

    /**
     * Default for {@code toggleDistanceThreshold}.
     */
    public static final int DEFAULT_TOGGLE_DISTANCE_THRESHOLD =
            (int) DisplayUtils.mmToPxX(10f);

    /**
     * Default for {@code toggleSpeedThreshold}.
     */
    public static final int DEFAULT_TOGGLE_SPEED_THRESHOLD =
            (int) DisplayUtils.mmToPxX(96f);

    /**
     * Default for {@code snapExtentRatio}.
     */
    public static final float DEFAULT_SNAP_EXTENT_RATIO = 0.5f;

    /**
     * Default for {@code snapExtent}.
     */
    public static final int DEFAULT_SNAP_EXTENT =
            (int) DisplayUtils.mmToPxX(15f);

    /**
     * Default for {@code animationSpeed}.
     */
    public static final int DEFAULT_ANIMATION_SPEED =
            (int) DisplayUtils.mmToPxX(100f);

    private int clickTolerance = DEFAULT_CLICK_TOLERANCE;
    private int slideStartDistanceThreshold = DEFAULT_SLIDE_START_DISTANCE_THRESHOLD;
    private int slideStartVibrationDuration = DEFAULT_SLIDE_START_VIBRATION_DURATION;
    private int toggleDistanceThreshold = DEFAULT_TOGGLE_DISTANCE_THRESHOLD;
    private int toggleSpeedThreshold = DEFAULT_TOGGLE_SPEED_THRESHOLD;
    private float snapExtentRatio = DEFAULT_SNAP_EXTENT_RATIO;
    private int snapExtent = DEFAULT_SNAP_EXTENT;
    private int animationSpeed = DEFAULT_ANIMATION_SPEED;

    private float leftExtent;
    private float rightExtent;

    private final LayoutAnimationRunnable layoutAnimationRunnable =
            new LayoutAnimationRunnable();

    /**
     * Index of the first left view to consider in localized layout context.
     */
    private int leftViewsBeg = 0;

    /**
     * After the last left view to consider in localized layout context.
     */
    private int leftViewsEnd = 0;

    /**
     * Index of the first right view to consider in localized layout context.
     */
    private int rightViewsBeg = 0;

    /**
     * After the last right view to consider in localized layout context.
     */
    private int rightViewsEnd = 0;

    /**
     * @see MotionEvent#getEventTime
     */
    private long gestureStartTime = 0;

    /**
     * @see MotionEvent#getY
     */
    private float gestureStartY = 0;

    /**
     * @see MotionEvent#getX
     */
    private float gestureStartX = 0;

    /**
     * Whether a tap gesture is within reasonable distance for a click.
     */
    private boolean gestureWithinClickBounds = false;

    /**
     * Whether a tap gesture was cancelled by a {@link LongClickRunnable LongClickRunnable} or
     * because the layout is disabled.
     */
    private boolean gestureCancelled = false;

    /**
     * Whether a tap gesture is awaiting completion.
     */
    private boolean gestureBound = false;

    /**
     * Whether a tap gesture was identified as a sliding action.
     */
    private boolean sliding = false;

    /**
     * The horizontal rest offset of the slider, from which a gesture starts.
     */
    private float sliderOriginX;

    /**
     * The horizontal content offset within this layout.
     */
    private float sliderPosX;

    /**
     * Current animation cycle.
     */
    private ObjectAnimator objectAnimator = null;

    /**
     * @see Vibrator
     */
    private Vibrator vibrator;

    /**
     * The specialized element adopting the sliding behavior.
     */
    protected View sliderView;

    /**
     * True when something in the layout hierarchy might have changed; prompting reordering.
     */
    private boolean childrenModified = true;

    /**
     * Reference to a active long click scheduler.
     */
    private LongClickRunnable longClickRunnable;

    public LayerSliderLayout(Context context) {
        this(context, null, 0);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LayerSliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Integer minHeight = null;
        if (attrs != null) {
            {
                TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
                        android.R.attr.minHeight });

                final int indexCount = a.getIndexCount();
                for (int i = 0; i < indexCount; ++i) {
                    final int attr = a.getIndex(i);
                    if (attr == android.R.attr.minHeight) {
                        minHeight = a.getDimensionPixelSize(attr, DEFAULT_MIN_HEIGHT);
                    }
                }
                if (minHeight == null) {
                    setMinimumHeight(DEFAULT_MIN_HEIGHT);
                }

                a.recycle();
            }

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.LayerSliderLayout_Layout);

            final int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; ++i) {
                final int attr = a.getIndex(i);
                if (attr == R.styleable.LayerSliderLayout_Layout_clickTolerance) {
                    clickTolerance = a.getDimensionPixelSize(attr, DEFAULT_CLICK_TOLERANCE);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_slideStartDistanceThreshold) {
                    slideStartDistanceThreshold = a.getDimensionPixelSize(attr,
                            DEFAULT_SLIDE_START_DISTANCE_THRESHOLD);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_slideStartVibrationDuration) {
                    slideStartVibrationDuration = a.getInteger(attr,
                            DEFAULT_SLIDE_START_VIBRATION_DURATION);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_toggleDistanceThreshold) {
                    toggleDistanceThreshold = a.getDimensionPixelSize(attr,
                            DEFAULT_TOGGLE_DISTANCE_THRESHOLD);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_toggleSpeedThreshold) {
                    toggleSpeedThreshold = a.getDimensionPixelSize(attr,
                            DEFAULT_TOGGLE_SPEED_THRESHOLD);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_snapExtentRatio) {
                    snapExtentRatio = a.getFloat(attr,
                            DEFAULT_SNAP_EXTENT_RATIO);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_snapExtent) {
                    snapExtent = a.getDimensionPixelSize(attr,
                            DEFAULT_SNAP_EXTENT);
                } else if (attr == R.styleable.LayerSliderLayout_Layout_animationSpeed) {
                    animationSpeed = a.getDimensionPixelSize(attr,
                            DEFAULT_ANIMATION_SPEED);
                }
            }

            a.recycle();
        }
        setWillNotDraw(false);
        setChildrenDrawingOrderEnabled(true);
        setOnHierarchyChangeListener(this);
        updateAttrState();
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        if (!(p instanceof LayoutParams)) {
            return false;
        }
        final int elementType = ((LayoutParams) p).elementType;
        return (elementType == LAYOUT_START)
                || (elementType == LAYOUT_LEFT)
                || (elementType == LAYOUT_END)
                || (elementType == LAYOUT_RIGHT)
                || (elementType == LAYOUT_SLIDER);
    }

    /**
     * Indicates whether the {@link #sliderView SliderView} has been opened.
     *
     * @return True if the {@link #sliderView SliderView} is opened, false otherwise.
     */
    public boolean isOpen() {
        final View v = sliderView;
        // With no slider, this reports open. Offsets that differ from the origin by less than one
        // pixel count as closed, which absorbs float rounding left over from animation.
        return (v == null) || Math.abs(v.getTranslationX() - sliderOriginX) >= 1;
    }

    /**
     * Indicates whether declared abstract sliding in horizontal direction is actually possible.
     *
     * @return True if the {@link #sliderView SliderView} can be shifted, false otherwise.
     */
    public boolean canSlide() {
        // A zero extent on both sides means no visible side views, so horizontal drags are never
        // turned into slides.
        return leftExtent > 0 || rightExtent > 0;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        final int N = getChildCount();
        for (int i = 0; i < N; i++) {
            final View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                LAYOUT_START);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (childrenModified) {
            resetLayout();
        }

        int measuredHeight = getMinimumHeight();
        int measuredWidth = getMinimumWidth();

        // Left views come first and right views follow directly, so leftViewsBeg to rightViewsEnd
        // covers both groups and leaves out the slider, which resetLayout appends last.
        for (int childIndex = leftViewsBeg; childIndex < rightViewsEnd; childIndex++) {
            final View child = getChildAt(childIndex);

            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);

            measuredHeight = Math.max(measuredHeight, child.getMeasuredHeight());
        }

        if (sliderView != null) {
            measureChildWithMargins(sliderView, widthMeasureSpec,
                    0, heightMeasureSpec, 0);

            // The layout takes its width from the slider alone. The side views are stacked
            // underneath and revealed, so they never add to the width.
            measuredWidth = sliderView.getMeasuredWidth();
            measuredHeight = Math.max(measuredHeight, sliderView.getMeasuredHeight());
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (childrenModified) {
            resetLayout();
        }

        final int width = (r - l);
        final int height = (b - t);
        final int viewPos = (int) sliderPosX;

        // The left group is laid out backwards from the slider's left edge, so the views sit just
        // left of the slider at rest. The returned total width becomes the distance the slider can
        // travel to the right.
        leftExtent = layout(leftViewsBeg, leftViewsEnd,
                t, b, 0, viewPos, 0, -1);
        // The right group is laid out forwards from the slider's right edge. Its total width is
        // how far the slider can travel to the left.
        rightExtent = layout(rightViewsBeg, rightViewsEnd,
                t, b, 0, viewPos + width, width, 1);

        if (sliderView != null) {
            // sliderView is always laid out across the whole available width, shifted by the
            // current slider offset.
            sliderView.layout(viewPos, 0, viewPos + width, height);
        }

        // Posting instead of running now keeps snap() and its possible requestLayout() out of the
        // current layout pass. Skipping while a gesture or animation is active keeps a pending
        // snap from fighting the finger or the animator.
        if (!gestureBound && (objectAnimator == null
                || (!objectAnimator.isStarted() && !objectAnimator.isRunning()))) {
            // Recompute the extents and snap once no gesture or animation is in progress.
            post(layoutAnimationRunnable);
        }
    }

    @Override
    public void onChildViewAdded(View parent, View child) {
        childrenModified = true;
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        childrenModified = true;
    }

    /**
     * Moves the {@link #sliderView SliderView} to the specified offset, aborting any ongoing
     * animation in the process.
     *
     * @param v Where to place the {@link #sliderView SliderView}.
     */
    public void setSliderPosX(float v) {
        cancelAnimation();
        setSliderLayoutPosX(v);
    }

    /**
     * Resets the slider offset and requests a relayout.
     */
    public void reset() {
        sliderPosX = 0;
        requestLayout();
    }

    /**
     * Snaps the {@link #sliderView SliderView} to -rightExtent or leftExtent if it has been
     * dragged far enough, otherwise back to its initial position.
     */
    public void snap() {
        // Positive offsets reveal the left views, so they snap toward leftExtent. Zero and
        // negative offsets snap toward -rightExtent.
        float absPos = Math.abs(sliderPosX);
        float absExtent;
        if (Math.signum(sliderPosX) > 0) {
            absExtent = leftExtent;
        } else {
            absExtent = -rightExtent;
        }
        // Either rule is enough to open. For example, with leftExtent 200 and ratio 0.5, a drag of
        // 101 px opens, and so does any drag of at least snapExtent, even on wide side groups.
        if ((absPos >= snapExtent) || (absPos > snapExtentRatio * Math.abs(absExtent))) {
            animateToOrigin(absExtent);
        } else {
            animateToOrigin(0);
        }
    }

    /**
     * Closes the opened {@link #sliderView SliderView} by animating to the sliders initial position.
     */
    public void close() {
        animateToOrigin(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Disabling the layout during a gesture turns the current event into a cancel, so the
        // gesture ends through the normal cleanup path. The flag is cleared right away, so it
        // affects only this one event.
        gestureCancelled |= !isEnabled();
        if (gestureCancelled) {
            gestureCancelled = false;
            action = MotionEvent.ACTION_CANCEL;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops any running animation first. cancelAnimation records where the
                // slider visibly is, so a drag can pick it up mid-flight.
                cancelAnimation();
                if (!gestureBound && isEnabled()) {
                    gestureBound = true;

                    gestureStartTime = event.getEventTime();
                    gestureStartX = event.getX();
                    gestureStartY = event.getY();
                    gestureWithinClickBounds = true;

                    restartLongClick();
                }
                sliding = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (gestureBound) {
                    float dx = event.getX() - gestureStartX;
                    float dy = event.getY() - gestureStartY;
                    // Once the pointer leaves the tolerance square, click bounds stay false for
                    // the rest of the gesture, even if the pointer comes back.
                    gestureWithinClickBounds &= (Math.abs(dx) <= clickTolerance
                            && Math.abs(dy) <= clickTolerance);
                    if (!sliding) {
                        if (canSlide()) {
                            // Sliding starts only when the movement is more horizontal than
                            // vertical and longer than the threshold. This leaves vertical drags
                            // to the parent, for example a scrolling list.
                            if (Math.abs(dy) < Math.abs(dx)) {
                                sliding = Math.abs(dx) >= slideStartDistanceThreshold;
                                if (sliding) {
                                    vibrate();
                                }
                            }
                        }
                    }
                    if (sliding) {
                        float posX = sliderOriginX + dx;
                        // The offset is measured from sliderOriginX, the rest position where the
                        // gesture began, and is clamped to [-rightExtent, leftExtent] so no space
                        // opens beyond the side views.
                        setSliderPosX(Math.max(-rightExtent, Math.min(leftExtent, posX)));
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_SCROLL: {
                if (gestureBound) {
                    gestureBound = false;

                    clearLongClick();

                    long dt = event.getEventTime() - gestureStartTime;
                    float dx = event.getX() - gestureStartX;
                    float dy = event.getY() - gestureStartY;
                    gestureWithinClickBounds &= (Math.abs(dx) <= clickTolerance
                            && Math.abs(dy) <= clickTolerance);
                    if (!sliding) {
                        if (gestureWithinClickBounds) {
                            // Only a real UP counts as a tap. Cancel, outside and scroll events
                            // end the gesture without clicking. A tap on an open slider closes it
                            // instead of clicking.
                            if (action == MotionEvent.ACTION_UP) {
                                if (sliderPosX == 0) {
                                    // The slider gets the first chance to handle the click. The
                                    // layout's own click runs only when there is no slider or the
                                    // slider does not consume it.
                                    if (sliderView == null || !sliderView.performClick()) {
                                        performClick();
                                    }
                                } else {
                                    animateToOrigin(0);
                                }
                            }
                        }
                    } else {
                        sliding = false;
                        float absPos = Math.abs(sliderPosX);
                        // This is the speed in px per second, given that event times are in
                        // milliseconds. For example, 60 px in 50 ms gives 1200 px/s. If dt is 0,
                        // the result is infinite or NaN, and a NaN speed fails the threshold test.
                        float speed = 1000 * (float) Math.sqrt(dx * dx + dy * dy) / dt;
                        float signPos = Math.signum(sliderPosX);
                        float signSpeed = Math.signum(dx);
                        if (absPos >= toggleDistanceThreshold && speed >= toggleSpeedThreshold) {
                            // A fast flick that moves in the same direction as the open side
                            // toggles the slider fully open. A fast flick back toward the centre
                            // closes it.
                            if (signPos == signSpeed) {
                                animateToOrigin((signPos >= 0) ? leftExtent : -rightExtent);
                            } else {
                                animateToOrigin(0);
                            }
                        } else {
                            // Too short or too slow for a toggle: snap to the nearest position.
                            snap();
                        }
                    }

                    gestureWithinClickBounds = false;
                }
                break;
            }
        }
        if (sliderView != null) {
            sliderView.setPressed(gestureBound);
        }
        final ViewParent parent = getParent();
        if (parent != null) {
            // While sliding, the parent is asked not to take the touch stream, so a scrolling
            // parent cannot steal a horizontal drag.
            parent.requestDisallowInterceptTouchEvent(sliding);
        }
        // Returning true only while a gesture is bound means a disabled layout stops receiving the
        // rest of the stream.
        return gestureBound;
    }

    private void clearLongClick() {
        if (longClickRunnable != null) {
            longClickRunnable.discard();
            longClickRunnable = null;
        }
    }

    private void restartLongClick() {
        clearLongClick();
        // A long-click timer is started only if the slider or the layout itself can handle a long
        // click.
        if ((sliderView != null && sliderView.isLongClickable()) || isLongClickable()) {
            longClickRunnable = new LongClickRunnable();
            postDelayed(longClickRunnable, ViewConfiguration.getLongPressTimeout());
        }
    }

    /**
     * Moves the {@link #sliderView SliderView} to the specified offset. Public for the animator,
     * whose reflective setter lookup finds public methods only.
     *
     * @param v Where to place the {@link #sliderView SliderView}.
     */
    public void setSliderLayoutPosX(float v) {
        if (sliderPosX != v) {
            sliderPosX = v;
            // A short vibration marks reaching rest or either fully open edge during a drag or an
            // animation.
            if (v == 0 || v == leftExtent || v == -rightExtent) {
                vibrate();
            }
            requestLayout();
        }
    }

    private void vibrate() {
        if (vibrator != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(slideStartVibrationDuration,
                        VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(slideStartVibrationDuration);
            }
        }
    }

    /**
     * Animates the {@link #sliderView SliderView} to the specified offset.
     *
     * @param sliderOriginX The horizontal offset within this layout to join.
     */
    private void animateToOrigin(float sliderOriginX) {
        cancelAnimation();

        this.sliderOriginX = sliderOriginX;
        if (objectAnimator != null) {
            if (sliderView != null) {
                // Animation starts from the slider's current visual X. The duration scales with
                // the distance, so the speed stays constant. For example, 200 px at 1000 px/s
                // takes 200 ms.
                if (sliderView.getX() != this.sliderOriginX) {
                    long duration = (long) (1000 * Math.abs(this.sliderOriginX - sliderPosX)
                            / animationSpeed);

                    objectAnimator.setFloatValues(sliderView.getX(), this.sliderOriginX);
                    objectAnimator.setDuration(duration);
                    objectAnimator.start();
                }
            }
        } else {
            // With no animator, the animation speed was set to zero or less, so the move is
            // immediate.
            setSliderLayoutPosX(sliderOriginX);
        }
    }

    /**
     * Aborts any ongoing animation.
     */
    private void cancelAnimation() {
        if (objectAnimator != null && objectAnimator.isStarted()) {
            objectAnimator.cancel();
            if (sliderView != null) {
                // After a cancel, the offset is synced to where the slider was drawn, so the next
                // gesture starts from the visible position.
                sliderPosX = sliderView.getX();
            }
        }
    }

    /**
     * Changes the visibility of the specified child view. This method ensures that subsequent
     * {@link #requestLayout requestLayout} calls will correctly consider the elements in the
     * adjusted state.
     *
     * @param child   The view which visibility will be changed.
     * @param visible To become visible.
     */
    public void toggleChild(View child, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (child.getVisibility() != visibility) {
            child.setVisibility(visibility);
            // Changes in visibility alter the extents and the drawable levels, so the next measure
            // or layout rebuilds the grouping.
            childrenModified = true;
        }
    }

    /**
     * Prepares or discards the vibrator and the animator based on current attribute settings.
     */
    private void updateAttrState() {
        boolean enableVibrator = slideStartVibrationDuration > 0;
        if (enableVibrator) {
            if (vibrator == null) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.VIBRATE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Vibration is used only with the VIBRATE permission, system haptic feedback
                    // turned on, and hardware that has a vibrator. Otherwise vibrator stays null
                    // and vibrate() does nothing.
                    int hapticFeedbackEnabled = Settings.System.getInt(getContext().
                                    getContentResolver(),
                            Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
                    if (hapticFeedbackEnabled != 0) {
                        vibrator = (Vibrator) getContext().
                                getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    if (vibrator != null && !vibrator.hasVibrator()) {
                        vibrator = null;
                    }
                }
            }
        } else {
            vibrator = null;
        }

        if (animationSpeed > 0 && !Float.isNaN(animationSpeed)
                && !Float.isInfinite(animationSpeed)) {
            if (objectAnimator == null) {
                // The animator drives setSliderLayoutPosX by reflection through the property name
                // "sliderLayoutPosX", so renaming that method breaks animation. It is created once
                // and reused for every animation.
                objectAnimator = ObjectAnimator.ofFloat(this, "sliderLayoutPosX", 0, 0);
            }
        } else {
            objectAnimator = null;
        }
    }

    /**
     * Computes the positions of child views along a horizontal axis depending on declared behavior.
     *
     * @param viewBeg  Index of first child view.
     * @param viewEnd  Index after last child view.
     * @param t        Top of this {@link LayerSliderLayout LayerSliderLayout}.
     * @param b        Bottom of this {@link LayerSliderLayout LayerSliderLayout}.
     * @param beg      Start offset of the first child view to consider.
     * @param offset   Start offset within this layout to join.
     * @param width    Width of this {@link LayerSliderLayout LayerSliderLayout}.
     * @param viewStep {@code 1} to proceed in forward direction, {@code -1} for backward.
     * @return The accumulated width of the specified child views.
     */
    private float layout(int viewBeg, int viewEnd, int t, int b, int beg, int offset, int width,
                         int viewStep) {
        int viewCount = viewEnd - viewBeg;
        final int layoutHeight = (b - t);

        float visibleWidth = 0;

        for (int relativeViewIndex = 0; relativeViewIndex < viewCount; relativeViewIndex++) {
            // With beg 0 this is just the index in order. A non-zero beg rotates the starting
            // child, wrapping at viewCount.
            int absoluteChildIndex = (relativeViewIndex + beg) % viewCount;

            final View child = getChildAt(viewBeg + absoluteChildIndex);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            visibleWidth += childWidth;
            final int lOffset;
            final int rOffset;
            if (viewStep >= 0) {
                lOffset = offset;
                rOffset = lOffset + childWidth;
                offset += childWidth;
            } else {
                rOffset = offset;
                lOffset = rOffset - childWidth;
                offset -= childWidth;
            }

            int childStart;

            final ViewGroup.LayoutParams layoutParams = child.getLayoutParams();

            // Each child is measured again with its width and the layout height, so that
            // MATCH_PARENT children fill the row before vertical gravity is applied.
            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY),
                            0, layoutParams.height));

            final int childHeight = child.getMeasuredHeight();

            int childTop = 0;
            int childBottom = layoutHeight;

            if (layoutParams instanceof LinearLayout.LayoutParams) {
                final LinearLayout.LayoutParams linearLayoutParams =
                        (LinearLayout.LayoutParams) layoutParams;
                // Vertical gravity applies only when the child is shorter than the layout.
                // Otherwise the child is stretched from top to bottom.
                if (linearLayoutParams.gravity != -1) {
                    final int childSpace = layoutHeight - childHeight;
                    if (childSpace > 0) {
                        final int gravity = linearLayoutParams.gravity &
                                Gravity.VERTICAL_GRAVITY_MASK;
                        switch (gravity) {
                            case Gravity.TOP:
                                childBottom = childHeight;
                                break;
                            case Gravity.CENTER_VERTICAL:
                                childTop = layoutHeight / 2 - childHeight / 2;
                                childBottom = childTop + childHeight;
                                break;
                            case Gravity.BOTTOM:
                                childTop = childSpace;
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            childStart = lOffset;

            child.layout(childStart, childTop, rOffset, childBottom);
        }

        return visibleWidth;
    }

    /**
     * Computes the accumulated width of children that are not {@link View#GONE GONE}.
     *
     * @param viewBeg  Index of first child view.
     * @param viewEnd  Index after last child view.
     * @param beg      Start offset of the first child view to consider.
     * @return The accumulated width of the specified child views.
     */
    private float getVisibleWidth(int viewBeg, int viewEnd, int beg) {
        int viewCount = viewEnd - viewBeg;

        float visibleWidth = 0;

        for (int relativeViewIndex = 0; relativeViewIndex < viewCount; relativeViewIndex++) {
            int absoluteChildIndex = (relativeViewIndex + beg) % viewCount;

            final View child = getChildAt(viewBeg + absoluteChildIndex);
            if (child.getVisibility() == GONE) {
                continue;
            }

            int childWidth = child.getMeasuredWidth();
            visibleWidth += childWidth;
        }

        return visibleWidth;
    }

    /**
     * Reorders children into the left views, the right views and finally the slider view, each
     * group in declared order, and resets the slider offset.
     */
    private void resetLayout() {
        cancelAnimation();

        sliderPosX = 0;

        List<View> leftViews = new ArrayList<>();
        List<View> rightViews = new ArrayList<>();

        sliderView = null;

        boolean rightToLeft = LocaleUtils.isRTL(getContext());

        // Children with foreign LayoutParams are left out of every group and are dropped by
        // removeAllViews below.
        for (int pos = 0; pos < getChildCount(); pos++) {
            View child = getChildAt(pos);
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof LayoutParams) {
                switch (((LayoutParams) layoutParams).elementType) {
                    case LAYOUT_START:
                        (rightToLeft ? rightViews : leftViews).add(child);
                        break;
                    case LAYOUT_LEFT:
                        leftViews.add(child);
                        break;
                    case LAYOUT_END:
                        (rightToLeft ? leftViews : rightViews).add(child);
                        break;
                    case LAYOUT_RIGHT:
                        rightViews.add(child);
                        break;
                    case LAYOUT_SLIDER:
                        sliderView = child;
                        break;
                    default:
                        continue;
                }

                child.setTranslationX(0);
                child.setEnabled(isEnabled());
            }
        }

        // The children are re-added in group order so that index ranges can address each group.
        // The slider is added last, which with getChildDrawingOrder returning i draws it on top.
        super.removeAllViews();

        leftViewsBeg = getChildCount();
        for (View child : leftViews) {
            super.addView(child);
        }
        leftViewsEnd = getChildCount();

        rightViewsBeg = getChildCount();
        for (View child : rightViews) {
            super.addView(child);
        }
        rightViewsEnd = getChildCount();

        if (sliderView != null) {
            sliderView.setPressed(false);
            super.addView(sliderView);
        }

        resetLevels(leftViews);
        resetLevels(rightViews);

        childrenModified = false;
    }

    /**
     * Assigns local ordinal level values to the specified siblings drawables.
     *
     * @param siblings Consecutive {@link View View} elements which maybe carry level lists.
     */
    private void resetLevels(List<View> siblings) {
        int level = 0;
        for (View child : siblings) {
            // Only visible children get a level, so the numbering 0, 1, 2 has no gaps among the
            // shown backgrounds.
            if (child.getVisibility() != VISIBLE) {
                continue;
            }
            Drawable drawable = child.getBackground();
            if (drawable instanceof LevelListDrawable) {
                drawable.setLevel(level++);
            }
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When a view animation ends, the extents are recomputed and the slider snaps, just as
        // after a layout.
        layoutAnimationRunnable.run();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    private class LayoutAnimationRunnable implements Runnable {
        @Override
        public void run() {
            // The extents are recomputed from the measured widths of children that are not GONE,
            // so a toggled child changes how far the slider can travel.
            leftExtent = getVisibleWidth(leftViewsBeg, leftViewsEnd, 0);
            rightExtent = getVisibleWidth(rightViewsBeg, rightViewsEnd, 0);

            snap();
        }
    }

    /**
     * Triggers {@link View#performLongClick() performLongClick} on the internal
     * {@link #sliderView SliderView}, or on the layout itself if the slider did not consume it.
     * <p/>
     * A {@link LongClickRunnable LongClickRunnable} will be invoked if and only if there was no
     * immediate intervention such as click or slide processing to consume the gesture.
     */
    private class LongClickRunnable implements Runnable {

        private boolean discard = false;

        /**
         * Suppresses {@link #run run}.
         */
        public void discard() {
            discard = true;
        }

        @Override
        public void run() {
            if (discard) {
                return;
            }
            // Runs only if the same gesture is still pressed and still within click bounds. A long
            // click that gets consumed sets gestureCancelled, so the next touch event becomes a
            // cancel and no click follows.
            if (gestureBound && !sliding && gestureWithinClickBounds && !gestureCancelled) {
                if (sliderView != null && sliderView.isLongClickable()) {
                    gestureCancelled = sliderView.performLongClick();
                }
                if (!gestureCancelled && isLongClickable()) {
                    gestureCancelled = performLongClick();
                }
            }
        }
    }

    /**
     * Layout info for elements of {@link LayerSliderLayout LayerSliderLayout}.
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {

        /**
         * Location of the {@link LayerSliderLayout.LayoutParams LayoutParams} element group
         * with respect to {@link LayerSliderLayout}.
         */
        @ViewDebug.ExportedProperty(category = "elementType")
        public int elementType = LAYOUT_START;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);

            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.LayerSliderLayout_Layout);

            final int indexCount = a.getIndexCount();

            for (int i = 0; i < indexCount; ++i) {
                final int attr = a.getIndex(i);

                if (attr == R.styleable.LayerSliderLayout_Layout_elementType) {
                    // Any value in the attribute is stored as it is. checkLayoutParams rejects
                    // types outside 1 to 5.
                    elementType = a.getInt(attr, LAYOUT_START);
                }
            }

            a.recycle();
        }

        public LayoutParams(int width, int height, int elementType) {
            super(width, height);
            this.elementType = elementType;
        }
    }
}
