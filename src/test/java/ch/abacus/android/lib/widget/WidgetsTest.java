/*
 * Builds the library's custom widgets in a fresh AppCompatActivity and checks three things: what
 * their attributes set up, how they measure and lay out, and how they react to clicks, touches and
 * elapsed time. show() and relayout() drive layout by hand on a fixed 480 by 800 root. The main
 * looper is idled or advanced explicitly, so animations, posted work and timeouts finish before
 * the assertions run. Key taps are sent as raw touch events by press().
 */
package ch.abacus.android.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.IntegerConverter;
import ch.abacus.android.lib.widget.keyboard.DateTimeKeyboardDialogFragment;
import ch.abacus.android.lib.widget.keyboard.KeyboardView;

import com.google.android.material.snackbar.ContentViewCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The widgets inflate from their attributes, lay out and act.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetsTest {

    /**
     * Replaced in setUp, so no widget or content view carries over between tests.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Hosts the view alone in a new content root with the given size, then measures and lays it
     * out at once at 480 by 800. Sizes can then be read without waiting for a frame.
     */
    private <V extends View> V show(V view, int width, int height) {
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return view;
    }

    @Test
    public void iconViewsTakeSizeFromAttributesAndButtonsTheButtonStyle() {
        // The icon drawable and a 24dp size come in as XML attributes; IconButton gets the same
        // set below.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconDrawable, "@android:drawable/ic_delete")
                .addAttribute(R.attr.iconSize, "24dp")
                .build();
        IconView icon = show(new IconView(activity, attrs), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        assertNotNull(icon.getIconDrawable());
        // With wrap_content, the measured width equals the iconSize attribute in pixels: 24dp
        // becomes dpToPx(24).
        assertEquals((int) DisplayUtils.dpToPx(24), icon.getMeasuredWidth());

        // the platform button style gives the button a background and a minimum height
        IconButton button = new IconButton(activity, attrs);
        assertNotNull(button.getBackground());
        assertTrue(button.getMinimumHeight() > 0);
    }

    @Test
    public void sliderRevealsSideViewsAndCloses() {
        // A 60 px side view on the right and the content as the sliding layer; the side view's
        // width bounds how far the content moves.
        LayerSliderLayout slider = new LayerSliderLayout(activity);
        View side = new View(activity);
        LayerSliderLayout.LayoutParams sideParams = new LayerSliderLayout.LayoutParams(60, ViewGroup.LayoutParams.MATCH_PARENT, LayerSliderLayout.LAYOUT_RIGHT);
        sideParams.gravity = Gravity.CENTER_VERTICAL;
        slider.addView(side, sideParams);
        TextView content = new TextView(activity);
        content.setText("row");
        slider.addView(content, new LayerSliderLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, LayerSliderLayout.LAYOUT_SLIDER));
        show(slider, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        // Runs the work posted by the first layout before the side view's height is read.
        shadowOf(Looper.getMainLooper()).idle();

        // the side view fills the row height
        assertEquals(100, side.getHeight());

        // A drag from x 300 to 200 moves 100 px left, more than the side view's 60, and the
        // content is expected to stop at -60, revealing exactly the side view.
        long t = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 200, 50, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 200, 50, 0));
        // Two seconds of looper time let the settle animation finish before relayout places the
        // children.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        relayout(slider);
        assertEquals(-60, content.getLeft());

        // close() is expected to slide the content back to 0.
        slider.close();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        relayout(slider);
        assertEquals(0, content.getLeft());

        // a side view added after the first layout is measured and laid out too
        View added = new View(activity);
        // Added on the left after layouts have run, this view must still get the row's full height
        // of 100.
        slider.addView(added, new LayerSliderLayout.LayoutParams(40, ViewGroup.LayoutParams.MATCH_PARENT, LayerSliderLayout.LAYOUT_LEFT));
        relayout(slider);
        assertEquals(100, added.getHeight());
    }

    @Test
    public void lunchBarShowsAgainAfterHidingItself() {
        FrameLayout parent = show(new FrameLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The callback's animations do nothing; only the show and hide timing is under test.
        LunchBar bar = new LunchBar(parent, new TextView(activity), new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
            }

            @Override
            public void animateContentOut(int delay, int duration) {
            }
        });
        // With a 1000 ms duration, 3 s of looper time is past the timeout, so the bar must have
        // hidden itself.
        bar.setDuration(1000);
        bar.show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(bar.isShown());

        // A second show after that hide must bring the bar back, checked 500 ms in, before its
        // duration ends.
        bar.show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(bar.isShown());
    }

    /** Lays the row out again and runs the snap the layout posts. */
    private void relayout(View view) {
        // Measures the root with the same 480 by 800 specs as show(), since the slider is laid out
        // through its parent.
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inputLayoutKeepsHintInputAndError() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.hint, "Name").build();
        // The EditText is added as a child, as it would be from XML, and the layout must adopt it
        // as its input view.
        InputLayout layout = new InputLayout(activity, attrs);
        EditText input = new EditText(activity);
        layout.addView(input);

        assertEquals("Name", layout.getHint().toString());
        assertSame(input, layout.getInputView());
        layout.setError("required");
        // The error text is read from the layout's last child.
        TextView error = (TextView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals("required", error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void switchShowsIconLabelAndToggles() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconDrawable, "@android:drawable/ic_delete")
                .addAttribute(android.R.attr.label, "Wifi")
                .build();
        Switch sw = new Switch(activity, attrs);
        // The icon is the switch's first child.
        IconView icon = (IconView) sw.getChildAt(0);
        // without iconSize the icon keeps its own default size
        assertEquals((int) DisplayUtils.dpToPx(16), icon.getIconSize());
        assertEquals("Wifi", sw.getLabel().toString());

        // AtomicBoolean is a mutable holder the lambda can write, since Java lambdas capture only
        // effectively final locals.
        AtomicBoolean checked = new AtomicBoolean();
        sw.setOnCheckedChangeListener((buttonView, isChecked) -> checked.set(isChecked));
        // One click turns the switch on; it must set the value and notify the listener with true.
        sw.performClick();
        assertTrue(sw.getValue());
        assertTrue(checked.get());
    }

    @Test
    public void keyboardTypesIntoItsTarget() {
        EditText target = new EditText(activity);
        KeyboardView<Integer> keyboard = new KeyboardView<>(activity);
        keyboard.init(target, new IntegerConverter(true, 0, 100), 0);

        // unsigned integers: no minus, no decimal separator
        assertEquals(View.GONE, keyboard.findViewById(R.id.button_minus).getVisibility());
        assertEquals(View.GONE, keyboard.findViewById(R.id.button_dot).getVisibility());
        // Pressing 4 then 2 appends digits to the target, giving 42; delete then drops the last
        // digit, leaving 4.
        press(keyboard.findViewById(R.id.button_4));
        press(keyboard.findViewById(R.id.button_2));
        assertEquals("42", target.getText().toString());
        press(keyboard.findViewById(R.id.button_delete));
        assertEquals("4", target.getText().toString());
        // A plain text converter has no keyboard, so isSupported rejects it.
        assertFalse(KeyboardView.isSupported(new TextConverter()));

        // without a target (the dialog's keyboard) the keys edit its preview
        KeyboardView<Integer> dialogKeyboard = new KeyboardView<>(activity);
        // With a null target the same keys write into the keyboard's preview_text.
        dialogKeyboard.init(null, new IntegerConverter(true, 0, 100), null);
        TextView preview = dialogKeyboard.findViewById(R.id.preview_text);
        press(dialogKeyboard.findViewById(R.id.button_4));
        press(dialogKeyboard.findViewById(R.id.button_2));
        assertEquals("42", preview.getText().toString());
        press(dialogKeyboard.findViewById(R.id.button_delete));
        assertEquals("4", preview.getText().toString());
    }

    @Test
    public void keyboardDialogRecreatedBySystemCloses() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // The second argument shows up as the preview's starting text, 4.
        DateTimeKeyboardDialogFragment.newInstance(new IntegerConverter(true, 0, 100), 4)
                .show(controller.get().getSupportFragmentManager(), "keyboard");
        shadowOf(Looper.getMainLooper()).idle();
        TextView preview = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("keyboard"))
                .requireDialog().findViewById(R.id.preview_text);
        assertEquals("4", preview.getText().toString());

        // the converter is not saved: the recreated dialog closes instead of crashing
        AppCompatActivity recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment under the tag after recreation means the restored dialog has dismissed
        // itself.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("keyboard"));
    }

    /**
     * A down and an up at the same instant and point, the touch sequence of a tap, sent straight
     * to the key.
     */
    private static void press(View key) {
        long t = SystemClock.uptimeMillis();
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
