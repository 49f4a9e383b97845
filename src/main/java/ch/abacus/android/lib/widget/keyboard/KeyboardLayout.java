/*
 * Hosts an in-app KeyboardView docked at the bottom of this RelativeLayout and can keep the child
 * with the content-view id above it. setKeyboardView posts each change to a Handler through
 * performLayoutChange, which keeps only the latest pending change. Showing a keyboard goes through
 * a second post in doSetKeyboard. A slide animation is used only when moving from no keyboard to
 * one, or back. The back key or the keyboard's finish callback hides the keyboard, and
 * onKeyboardChanged is a hook that runs after each swap.
 */
package ch.abacus.android.lib.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.android.ViewUtils;

public class KeyboardLayout extends RelativeLayout {
    public boolean animate = true;
    /**
     * Created with no Looper argument, so posted changes run on the thread that constructed the
     * layout.
     */
    private Handler handler = new Handler();
    private KeyboardView<?> currentKeyboardView;
    /**
     * Holds the requested keyboard from the time setKeyboardView is called until the posted change
     * runs.
     */
    private KeyboardView<?> nextKeyboardView;
    private boolean resizeContent = true;
    /**
     * The most recently posted change; a newer request cancels this one if it has not run yet.
     */
    private Runnable layoutChange = null;

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setKeyboardView(final KeyboardView keyboardView) {
        if (currentKeyboardView != keyboardView) {
            // Animation happens only when exactly one of the old and new keyboards is null.
            // Example: none to A animates up, A to none animates down, and A to B swaps with no
            // animation.
            boolean animate = this.animate && currentKeyboardView == null != (keyboardView == null);
            nextKeyboardView = keyboardView;
            this.performLayoutChange(new Runnable() {
                public void run() {
                    if (currentKeyboardView != null) {
                        // Focus is taken off the outgoing keyboard's target before the view
                        // leaves.
                        currentKeyboardView.getTargetComponent().clearFocus();
                    }

                    Animation loadAnimation;
                    if (currentKeyboardView != null) {
                        if (animate) {
                            final KeyboardView<?> animatedView = currentKeyboardView;
                            loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_slide_down);
                            loadAnimation.setAnimationListener(new Animation.AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    // The view is removed only if no other keyboard has replaced
                                    // it while it slid down.
                                    if (currentKeyboardView == animatedView) {
                                        doRemoveCurrentKeyboardView();
                                    }
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            currentKeyboardView.startAnimation(loadAnimation);
                        } else {
                            // A switch between two keyboards is not animated, so the new one
                            // replaces the old one directly.
                            doSetKeyboard(nextKeyboardView);
                            nextKeyboardView = null;
                        }
                    } else {
                        doSetKeyboard(nextKeyboardView);
                        nextKeyboardView = null;
                    }

                }
            });
        }
    }

    private void doSetKeyboard(final KeyboardView keyboardView) {
        this.performLayoutChange(new Runnable() {
            public void run() {
                // This is evaluated again when the posted change runs, because currentKeyboardView
                // may have changed since the request.
                boolean animate = KeyboardLayout.this.animate && currentKeyboardView == null != (keyboardView == null);
                if (currentKeyboardView != keyboardView) {
                    View contentView;
                    RelativeLayout.LayoutParams lp;
                    if (keyboardView != null) {
                        // The fixed id lets the content view's rule below point at whichever
                        // keyboard is shown.
                        keyboardView.setId(R.id.keyboard_layout_keyboard_view);
                        if (getContext() instanceof Activity) {
                            ViewUtils.hideSoftInput((Activity) getContext());
                        }

                        if (resizeContent) {
                            contentView = findViewById(R.id.keyboard_layout_content_view);
                            if (contentView != null) {
                                lp = getOrCreateLayoutParams(contentView);
                                // Rule 2 is RelativeLayout.ABOVE, so the content ends at the
                                // keyboard's top edge; the else branch removes it again when the
                                // keyboard is hidden.
                                lp.addRule(2, R.id.keyboard_layout_keyboard_view);
                                contentView.setLayoutParams(lp);
                            }
                        }

                        keyboardView.setKeyboardListener(new KeyboardView.KeyboardListener() {
                            public void onFinish() {
                                // A keyboard that reports it is finished is hidden through the
                                // normal queued path.
                                setKeyboardView((KeyboardView) null);
                            }
                        });
                        doSetCurrentKeyboardView(keyboardView);
                        if (animate) {
                            Animation loadAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.keyboard_slide_up);
                            keyboardView.startAnimation(loadAnimation);
                        }
                    } else {
                        doRemoveCurrentKeyboardView();
                        if (resizeContent) {
                            contentView = findViewById(R.id.keyboard_layout_content_view);
                            if (contentView != null) {
                                lp = getOrCreateLayoutParams(contentView);
                                lp.removeRule(2);
                                contentView.setLayoutParams(lp);
                            }
                        }
                    }

                    // Receives the newly shown keyboard, or null after it has been removed.
                    onKeyboardChanged(currentKeyboardView);
                }

            }
        });
    }

    /**
     * Existing RelativeLayout params are returned and changed in place. Other params are copied,
     * or MATCH_PARENT is used in both directions when there are none. Copied or new params are
     * then pinned to the parent's bottom, top, start and end, using rules 12, 10, 20 and 21.
     */
    private RelativeLayout.LayoutParams getOrCreateLayoutParams(View view) {
        LayoutParams lp;
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        if (vlp instanceof LayoutParams) {
            lp = (LayoutParams) vlp;
        } else {
            if (vlp != null) {
                lp = new LayoutParams(vlp);
            } else {
                lp = new LayoutParams(-1, -1);
            }

            lp.addRule(12);
            lp.addRule(10);
            lp.addRule(20);
            lp.addRule(21);
        }

        return lp;
    }

    private void doSetCurrentKeyboardView(KeyboardView keyboardView) {
        if (currentKeyboardView != keyboardView) {
            this.doRemoveCurrentKeyboardView();
            // The keyboard is full width, as tall as its content, and aligned to the parent's
            // bottom.
            LayoutParams lp = new LayoutParams(-1, -2);
            lp.addRule(12);
            this.addView(keyboardView, lp);
            currentKeyboardView = keyboardView;
        }

    }

    private void doRemoveCurrentKeyboardView() {
        if (currentKeyboardView != null) {
            this.removeView(currentKeyboardView);
            currentKeyboardView = null;
        }

    }

    private void performLayoutChange(Runnable runnable) {
        // Posting the same runnable again is ignored; any other runnable cancels the pending one
        // before it is posted.
        if (layoutChange == runnable) {
            return;
        }
        if (layoutChange != null) {
            this.handler.removeCallbacks(layoutChange);
        }

        layoutChange = runnable;
        if (runnable != null) {
            this.handler.post(runnable);
        }
    }

    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result = true;
        int keyCode = event.getKeyCode();
        // While a keyboard is shown, the back key is consumed and hides the keyboard instead of
        // reaching the IME or the window.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentKeyboardView != null) {
            this.setKeyboardView(null);
        } else {
            result = super.dispatchKeyEventPreIme(event);
        }

        return result;
    }

    public boolean isKeyboardShown() {
        return this.currentKeyboardView != null;
    }

    protected void onKeyboardChanged(View keyboard) {
    }
}
