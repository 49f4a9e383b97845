/*
 * Base for linear-layout widgets that show and edit a Date, with an initial date, error text, and
 * a listener called when a pick dialog finishes; subclasses supply all of this behavior.
 */
package ch.abacus.android.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Date;

public abstract class AbstractDateTimeView extends LinearLayout {

    public AbstractDateTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setInitialDate(Date date);

    public abstract Date getDate();

    public abstract void setDate(Date date);

    public abstract void setError(String error);

    public abstract void setOnDateTimeChangedListener(OnDateTimeChangedListener listener);

    public interface OnDateTimeChangedListener {

        void onPickDialogFinished();
    }
}
