package ch.abacus.android.deepscan.views;

import android.content.Context;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import ch.abacus.android.deepscan.R;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.timepicker.MaterialTimePicker;
import com.google.android.material.timepicker.TimeFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class providing a method of selecting a date with a {@link MaterialDatePicker} or a time with a {@link MaterialTimePicker}.
 */

public class AbaChronPicker {
    /**
     * Type of the picker
     */
    public enum PickerType {Date, Time}

    @Nullable
    private OnClickListener onClickListener;

    @NonNull
    private final Context context;
    @NonNull
    private final PickerType type;
    @NonNull
    private Calendar timestamp;

    /**
     * Constructor
     */
    public AbaChronPicker(@NonNull Context context, @NonNull PickerType type) {
        this.context = context;
        this.type = type;
        timestamp = Calendar.getInstance();
    }

    /**
     * @return timestamp
     */
    public Calendar getTimestamp() {
        return timestamp;
    }

    /**
     * Sets timestamp value
     * @param timestamp Date/Time value
     */
    public void setTimestamp(Calendar timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Method to show date- or timepicker based on {@link #type}. Provides {@link #onClickListener} to the picker.
     * The call of this method needs to be in a {@link androidx.fragment.app.Fragment} or {@link androidx.appcompat.app.AppCompatActivity} to get the {@link FragmentManager}
     *
     * @param fragmentManager {@link FragmentManager} necessary to show the pickers
     */
    public void show(FragmentManager fragmentManager) {
        // build date picker
        if (type == PickerType.Date) {
            MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
            builder.setTitleText(context.getText(R.string.dialog_new_item_select_date));
            // The picker works on UTC days: the local date is handed over as that day's UTC time.
            builder.setSelection(timestamp.getTimeInMillis() + timestamp.get(Calendar.ZONE_OFFSET) + timestamp.get(Calendar.DST_OFFSET));
            MaterialDatePicker<Long> datePicker = builder.build();
            datePicker.show(fragmentManager, datePicker.toString());
            // The listener is added after show; it still fires because clicks only arrive once the
            // dialog is on screen.
            datePicker.addOnPositiveButtonClickListener(selection -> {
                // set timestamp value
                Calendar calendar = Calendar.getInstance();
                // The picker's selection is UTC midnight of the chosen day: that day is set as the
                // local date, then hour and minute are copied from the previous timestamp, seconds
                // and milliseconds are 0.
                Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                day.setTimeInMillis(selection);
                calendar.clear();
                calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                // keep time values
                calendar.set(Calendar.HOUR_OF_DAY, timestamp.get(Calendar.HOUR_OF_DAY));
                calendar.set(Calendar.MINUTE, timestamp.get(Calendar.MINUTE));
                // The date path replaces the timestamp object, so a Calendar obtained earlier from
                // getTimestamp no longer reflects the change.
                timestamp = calendar;
                if (onClickListener != null) {
                    onClickListener.onPositiveClick(calendar.getTime());
                }
            });
        }
        // build time picker
        else {
            // check for 24 hour format
            boolean is24HourFormat = DateFormat.is24HourFormat(context);
            // The clock format follows the device 24-hour setting, while the stored hour is always
            // 0 to 23 from HOUR_OF_DAY.
            MaterialTimePicker picker =
                    new MaterialTimePicker.Builder()
                            .setTimeFormat(is24HourFormat ? TimeFormat.CLOCK_24H : TimeFormat.CLOCK_12H)
                            .setHour(timestamp.get(Calendar.HOUR_OF_DAY))
                            .setMinute(timestamp.get(Calendar.MINUTE))
                            .build();
            picker.addOnPositiveButtonClickListener(v -> {
                // The time path mutates the existing Calendar in place, so any caller holding it
                // through getTimestamp sees the new hour and minute.
                timestamp.set(Calendar.HOUR_OF_DAY, picker.getHour());
                timestamp.set(Calendar.MINUTE, picker.getMinute());
                if (onClickListener != null) {
                    onClickListener.onPositiveClick(timestamp.getTime());
                }
            });
            picker.show(fragmentManager, picker.toString());
        }
    }

    /**
     * Provides click action to picker.
     * @param listener Custom {@link OnClickListener} to set to picker
     */
    public void setOnClickListener(@Nullable OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Custom {@link OnClickListener} providing an action for the positive button.
     */
    public interface OnClickListener {
        void onPositiveClick(@NonNull Date date);
    }

}
