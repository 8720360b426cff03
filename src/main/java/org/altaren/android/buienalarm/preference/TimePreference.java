/*
 * Settings entry that lets the user pick a time of day in a dialog and stores it as epoch
 * milliseconds. A single Calendar holds the current value: onSetInitialValue loads it from the
 * persisted long or the default string, onBindDialogView copies its hour and minute into the
 * TimePicker built by onCreateDialogView, and onDialogClosed writes the picked hour and minute
 * back, then persists the value if the change listener accepts it. getSummary renders that
 * Calendar in 12- or 24-hour form inside a format string read from the XML attributes.
 */
package org.altaren.android.buienalarm.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.altaren.android.buienalarm.R;

public class TimePreference extends DialogPreference {
    private TimePicker timePicker = null;
    private Calendar calendar;
    private Context context = null;
    private String summaryFormat;

    public TimePreference(Context ctx) {
        this(ctx, null);
    }

    public TimePreference(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, android.R.attr.dialogPreferenceStyle);
    }

    public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);

        // The first attribute of the TimePreference styleable becomes the summary format, later
        // passed to String.format with the formatted time as its one argument.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TimePreference);
        summaryFormat = attributes.getString(0);
        attributes.recycle();

        setPositiveButtonText(R.string.set);
        setNegativeButtonText(R.string.cancel);

        // Starts at the current moment so getTime and getSummary have a value before any initial
        // value is applied.
        calendar = new GregorianCalendar();
        context = ctxt;
    }

    public Date getTime() {
        return calendar.getTime();
    }

    @Override
    public CharSequence getSummary() {
        if (calendar == null) {
            return null;
        }
        DateFormat df;
        // Follows the device 12/24-hour setting; e.g. 14:05 shows as "14:05" or, in an English
        // locale, "02:05 PM", which then fills a format such as "Starts at %s".
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            df = new SimpleDateFormat("HH:mm");
        } else {
            df = new SimpleDateFormat("hh:mm a");
        }
        return String.format(summaryFormat, df.format(calendar.getTime()));
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // timePicker was already built by onCreateDialogView; only hour and minute are shown, and
        // the calendar's date part is kept.
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(context));
        return timePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            // Only hour and minute change, so the stored value keeps whatever day the calendar
            // already held.
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());

            setSummary(getSummary());
            // The listener receives the new value as a Long of epoch milliseconds, and the value
            // is persisted only when the listener returns true.
            if (callChangeListener(calendar.getTimeInMillis())) {
                persistLong(calendar.getTimeInMillis());
                notifyChanged();
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // The default is kept as a string; onSetInitialValue parses it as epoch milliseconds with
        // Long.parseLong.
        return typedArray.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With restoreValue the persisted long wins and the parsed default is only its fallback;
        // without it the default is used directly. A missing default means the current time.
        if (restoreValue) {
            if (defaultValue == null) {
                calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
            } else {
                calendar.setTimeInMillis(getPersistedLong(Long.parseLong((String) defaultValue)));
            }
        } else {
            if (defaultValue == null) {
                calendar.setTimeInMillis(System.currentTimeMillis());
            } else {
                calendar.setTimeInMillis(Long.parseLong((String) defaultValue));
            }
        }

        setSummary(getSummary());
    }

    /**
     * Changes only the in-memory calendar; nothing is persisted and the summary is not refreshed.
     */
    public void setTime(Date date) {
        calendar.setTimeInMillis(date.getTime());
    }
}
