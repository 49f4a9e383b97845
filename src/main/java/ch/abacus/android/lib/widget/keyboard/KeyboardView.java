/*
 * Provides an on-screen numeric or duration keypad that types either into an EditText or, when no
 * target is given, into its own preview text. init(target, converter, original) picks and inflates
 * a layout from the converter's type. It hides the minus and dot keys the type cannot use, and it
 * attaches touch listeners to every button listed in BUTTON_CHARS. A key press first vibrates when
 * the device and the system setting allow it. The button id is then mapped to a character and
 * routed through onCharTyped, either to putChar on the target or to the preview. The accept key
 * reports to the KeyboardListener, and nothing happens on accept while no listener is set.
 */
package ch.abacus.android.lib.widget.keyboard;

import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.abacus.android.lib.R;
import ch.abacus.android.lib.viewmodel.conversion.Converter;

import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;

/**
 * T is the entity type the converter turns into text; the view only uses it to render the original
 * value into the preview.
 */
public class KeyboardView<T> extends FrameLayout {
    /**
     * Callback for the accept key; onFinish is the only event reported, and it is skipped while no
     * listener is set.
     */
    public static interface KeyboardListener {
        public void onFinish();
    }

    /**
     * haptic feed back duration
     */
    public static final int HAPTIC_FEEDBACK_DURATION = 16;

    /**
     * button value mappings
     */
    private static final Map<Integer, Character> BUTTON_CHARS = ImmutableMap.<Integer, Character> builder()
            .put(R.id.button_0, Character.valueOf('0'))
            .put(R.id.button_1, Character.valueOf('1'))
            .put(R.id.button_2, Character.valueOf('2'))
            .put(R.id.button_3, Character.valueOf('3'))
            .put(R.id.button_4, Character.valueOf('4'))
            .put(R.id.button_5, Character.valueOf('5'))
            .put(R.id.button_6, Character.valueOf('6'))
            .put(R.id.button_7, Character.valueOf('7'))
            .put(R.id.button_8, Character.valueOf('8'))
            .put(R.id.button_9, Character.valueOf('9'))
            .put(R.id.button_dot, Character.valueOf('.'))
            .put(R.id.button_colon, Character.valueOf(':'))
            .put(R.id.button_minus, Character.valueOf('-'))
            .put(R.id.button_delete, Character.valueOf('\b'))
            .build();

    /**
     * system vibrator
     */
    private Vibrator vibrator;

    /**
     * target component
     */
    private WeakReference<EditText> targetComponent = new WeakReference<EditText>(null);

    /**
     * keyboard listener
     */
    private KeyboardListener keyboardListener;

    /**
     * Constructor
     *
     * @param context
     *            application context
     */
    public KeyboardView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     *            application context
     * @param attrs
     *            attributes
     */
    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     *            application context
     * @param attrs
     *            attributes
     * @param defStyle
     */
    public KeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Initializes the keyboard view
     *
     * @param context
     *            application context
     */
    private void init(Context context) {
        // getSystemService can return null, so the vibrator may be absent; isHapticFeedBackEnabled
        // checks for that before every vibration.
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * initializes the keyboard
     *
     * @param target
     *            target component or <code>null</code>
     * @param converter
     *            converter, not <code>null</code>
     * @param original
     *            original entity, not <code>null</code>
     */
    public void init(EditText target, Converter<CharSequence, T> converter, T original) {
        // Only a weak reference is kept, so the keyboard does not keep the target alive; a null
        // target makes typed characters go to the preview text instead.
        this.targetComponent = new WeakReference<EditText>(target);

        // Fails fast for converter types without a keypad; callers can ask isSupported first to
        // avoid the exception.
        int layout = getKeyboardLayout(converter);
        if (layout == 0) {
            throw new IllegalArgumentException("no keyboard for " + converter.getType());
        }

        View root = inflate(getContext(), layout, null);

        // The minus key is shown only for signed types; for TEMPORAL neither switch matches, so
        // the layout's own visibility of these keys is left as it is.
        switch (converter.getType()) {
        case UNSIGNED_INTEGER:
        case UNSIGNED_DECIMAL:
            root.findViewById(R.id.button_minus).setVisibility(View.GONE);
            break;

        case SIGNED_INTEGER:
        case SIGNED_DECIMAL:
            root.findViewById(R.id.button_minus).setVisibility(View.VISIBLE);
            break;
        }

        // The dot key is shown only for decimal types, so SIGNED_INTEGER, for example, gets a
        // minus key but no dot.
        switch (converter.getType()) {
        case UNSIGNED_INTEGER:
        case SIGNED_INTEGER:
            root.findViewById(R.id.button_dot).setVisibility(View.GONE);
            break;

        case UNSIGNED_DECIMAL:
        case SIGNED_DECIMAL:
            root.findViewById(R.id.button_dot).setVisibility(View.VISIBLE);
            break;
        }

        // The root must be attached here because the accept button lookup below searches this
        // view, not root.
        addView(root, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TextView previewText = (TextView) root.findViewById(R.id.preview_text);
        if (previewText != null) {
            // State saving is turned off so a restore of instance state cannot overwrite the text
            // set from the original value below.
            previewText.setSaveEnabled(false);
            previewText.setSaveFromParentEnabled(false);
            // The preview is shown only when there is no target, because then it is what receives
            // the typed characters.
            previewText.setVisibility((target == null) ? View.VISIBLE : View.GONE);
            previewText.setText(converter.convertBack(original, new HashSet<>()));
        }

        OnTouchListener buttonTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keys act on ACTION_DOWN, so a character is typed as soon as the finger lands,
                // once per touch, and holding a key does not repeat it.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    onKeyPressed();

                    Character value = BUTTON_CHARS.get(v.getId());
                    if (value != null) {
                        onCharTyped(value);
                    }
                }
                // Returning false leaves the event unconsumed, so the clickable button's own touch
                // handling still runs and shows its pressed state.
                return false;
            }
        };

        // BUTTON_CHARS doubles as the list of keys to wire; ids that the inflated layout does not
        // contain are skipped.
        for (Integer button : BUTTON_CHARS.keySet()) {
            View item = root.findViewById(button);
            if (item != null) {
                item.setClickable(true);
                item.setOnTouchListener(buttonTouchListener);
            }
        }

        View acceptButton = findViewById(R.id.button_accept);
        if (acceptButton != null) {
            acceptButton.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        onKeyPressed();
                        break;

                    // Finish is reported on release, after the haptic feedback was already given
                    // on press.
                    case MotionEvent.ACTION_UP:
                        if (keyboardListener != null) {
                            keyboardListener.onFinish();
                        }
                        break;
                    }

                    return false;
                }
            });
            acceptButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (keyboardListener != null) {
                        keyboardListener.onFinish();
                    }
                }
            });
        }
    }

    /**
     * Checks whether a converter is supported by {@link KeyboardView}
     *
     * @param converter
     *            converter, not <code>null</code>
     * @return <code>true</code> if the converter is supported, <code>false</code> otherwise
     */
    public static <T> boolean isSupported(Converter<CharSequence, T> converter) {
        // Uses the same lookup as init, so a true result means init will not throw for this
        // converter's type.
        return getKeyboardLayout(converter) != 0;
    }

    /**
     * Obtains the keyboard layout for the supplied converter
     *
     * @param converter
     *            converter, not <code>null</code>
     * @return keyboard layout or <code>0</code> if no layout is available
     */
    private static <T> int getKeyboardLayout(Converter<CharSequence, T> converter) {
        int layout;

        // All four numeric types share the decimal layout and differ only in which keys init
        // hides; any other type yields 0, which also means "not supported".
        switch (converter.getType()) {
        case UNSIGNED_INTEGER:
        case UNSIGNED_DECIMAL:
        case SIGNED_INTEGER:
        case SIGNED_DECIMAL:
            layout = R.layout.aux_keyboard_decimal_light;
            break;

        case TEMPORAL:
            layout = R.layout.aux_keyboard_duration_light;
            break;

        default:
            layout = 0;
            break;
        }

        return layout;
    }

    /**
     * returns the target component
     *
     * @return target component or <code>null</code>
     */
    public EditText getTargetComponent() {
        return this.targetComponent.get();
    }

    /**
     * Returns the keyboard listener
     *
     * @return keyboard listener or <code>null</code>
     */
    public KeyboardListener getKeyboardListener() {
        return this.keyboardListener;
    }

    /**
     * Sets the keyboard listener
     *
     * @param keyboardListener
     *            keyboard listener
     */
    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * Invoked when character has been typed
     *
     * @param newValue
     *            character
     */
    private void onCharTyped(char newValue) {
        // The target is read through the weak reference on every key, so once it has been
        // collected, keys edit the preview instead.
        EditText currentTarget = this.targetComponent.get();
        if (currentTarget == null) {
            TextView preview = (TextView) findViewById(R.id.preview_text);
            if (preview != null) {
                CharSequence text = preview.getText();
                // '\b' removes the last preview character and is ignored on empty text; any other
                // character is appended. For example, "12" plus '3' gives "123", and a following
                // '\b' gives "12" again.
                if (newValue != '\b') {
                    preview.setText(text.toString() + newValue);
                } else if (text.length() > 0) {
                    preview.setText(text.subSequence(0, text.length() - 1));
                }
            }
            return;
        }

        // The cursor is made visible so the user sees where the edit lands.
        currentTarget.setCursorVisible(true);
        putChar(currentTarget, newValue);
    }

    private void sendKeyEvent(EditText currentTarget, char newValue) {
        if (newValue == '\b') {
            long time = System.currentTimeMillis();
            KeyEvent downKeyEvent = new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
            currentTarget.dispatchKeyEvent(downKeyEvent);
            KeyEvent upKeyEvent = new KeyEvent(time, time, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0, 0,
                    KeyCharacterMap.VIRTUAL_KEYBOARD, 0, KeyEvent.FLAG_SOFT_KEYBOARD);
            currentTarget.dispatchKeyEvent(upKeyEvent);
        } else {
            KeyEvent keyEvent = new KeyEvent(System.currentTimeMillis(), Character.toString(newValue),
                    KeyCharacterMap.VIRTUAL_KEYBOARD,
                    KeyEvent.FLAG_SOFT_KEYBOARD);
            currentTarget.dispatchKeyEvent(keyEvent);
        }
        currentTarget.setSelection(currentTarget.getText().length());
    }

    /**
     * Inserts a new character
     *
     * @param target
     *            target, not <code>null</code>
     * @param newValue
     *            character
     */
    private static void putChar(EditText target, char newValue) {
        // Works on the current selection; start equals end when there is only a cursor.
        int start = target.getSelectionStart();
        int end = target.getSelectionEnd();

        if (newValue == '\b') {
            // Backspace deletes the selected range, or else the one character before the cursor,
            // and does nothing at position 0; e.g. "123" with the cursor at 2 becomes "13".
            if (start != end) {
                target.getText().delete(start, end);
            } else if (start > 0) {
                target.getText().delete(start - 1, start);
            }
        } else {
            // Typing replaces the selection and then moves the cursor to the end; e.g. "1234" with
            // 1..3 selected and '9' typed becomes "194" with the cursor at 3.
            target.getText().replace(start, end, Character.toString(newValue));
            target.setSelection(target.getText().length());
        }
    }

    /**
     * method invoked when a key is pressed
     */
    private void onKeyPressed() {
        // vibrate a constant short duration
        if (isHapticFeedBackEnabled()) {
            // The 16 is passed to Vibrator.vibrate(long), which takes milliseconds.
            this.vibrator.vibrate(HAPTIC_FEEDBACK_DURATION);
        }
    }

    /**
     * checks if haptic feedback is enabled
     *
     * @return true if haptic feedback (for keys) is enabled, false if not
     */
    private boolean isHapticFeedBackEnabled() {
        // check that the device has a vibrator
        if (this.vibrator == null || !this.vibrator.hasVibrator()) {
            // Without a vibrator the system setting is not read at all. Otherwise the haptic
            // feedback setting decides, read on every key press and counted as off when missing.
            return false;
        }

        // check that system configuration for haptic feedback is enabled
        return Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
    }
}
