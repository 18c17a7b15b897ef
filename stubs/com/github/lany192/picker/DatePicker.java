package com.github.lany192.picker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the lany192 picker library's DatePicker (com.github.lany192.picker): a view of
 * three wheels, year, month and day, each label drawn through its format (e.g. "%02d月"),
 * starting at today. Months are 0-based in the listener, as in java.util.Calendar.
 */
public class DatePicker extends LinearLayout {

    public interface OnChangedListener {
        void onChanged(DatePicker picker, int year, int month, int day);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private int year;
    private int month;
    private int day;
    private Calendar maxDate;
    private String yearFormat = "%d";
    private String monthFormat = "%d";
    private String dayFormat = "%d";
    private OnChangedListener onChangedListener;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        day = today.get(Calendar.DAY_OF_MONTH);
        yearPicker = addPicker();
        monthPicker = addPicker();
        dayPicker = addPicker();
        updatePickers();

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == yearPicker) {
                    year = newVal;
                } else if (picker == monthPicker) {
                    month = newVal;
                } else {
                    day = newVal;
                }
                updatePickers();
                if (onChangedListener != null) {
                    onChangedListener.onChanged(DatePicker.this, year, month, day);
                }
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        dayPicker.setOnValueChangedListener(listener);
    }

    private NumberPicker addPicker() {
        NumberPicker picker = new NumberPicker(getContext());
        // Values are picked on the wheel only, not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(picker, params);
        return picker;
    }

    /** Formats of the year, month and day labels, e.g. "%02d月"; the month is shown 1-based. */
    public void setFormatter(String yearFormat, String monthFormat, String dayFormat) {
        this.yearFormat = yearFormat;
        this.monthFormat = monthFormat;
        this.dayFormat = dayFormat;
        updatePickers();
    }

    /** Latest date that can be picked; a later current date moves back to it. */
    public void setMaxDate(long maxDateMillis) {
        maxDate = Calendar.getInstance();
        maxDate.setTimeInMillis(maxDateMillis);
        updatePickers();
    }

    /** Colour of the labels above and below the picked one. */
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= 29) {
            yearPicker.setTextColor(color);
            monthPicker.setTextColor(color);
            dayPicker.setTextColor(color);
        }
    }

    /** Colour of the picked label in each wheel. */
    public void setSelectedTextColor(int color) {
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker}) {
            for (int i = 0; i < picker.getChildCount(); i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    ((EditText) child).setTextColor(color);
                }
            }
        }
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    /** Keeps the date inside its limits and sets each wheel's range and value from it. */
    private void updatePickers() {
        int maxYear = MAX_YEAR;
        int maxMonth = 11;
        if (maxDate != null) {
            maxYear = maxDate.get(Calendar.YEAR);
        }
        year = Math.max(MIN_YEAR, Math.min(year, maxYear));
        if (maxDate != null && year == maxYear) {
            maxMonth = maxDate.get(Calendar.MONTH);
        }
        month = Math.min(month, maxMonth);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (maxDate != null && year == maxYear && month == maxMonth) {
            maxDay = maxDate.get(Calendar.DAY_OF_MONTH);
        }
        day = Math.max(1, Math.min(day, maxDay));

        setRange(yearPicker, MIN_YEAR, maxYear, year, yearFormat, 0);
        setRange(monthPicker, 0, maxMonth, month, monthFormat, 1);
        setRange(dayPicker, 1, maxDay, day, dayFormat, 0);
    }

    // The labels are handed over as displayed values: the wheel's own text box would drop the
    // non-digits of a formatted label.
    private static void setRange(NumberPicker picker, int min, int max, int value, String format, int shift) {
        String[] labels = new String[max - min + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.format(Locale.getDefault(), format, min + i + shift);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
    }
}
