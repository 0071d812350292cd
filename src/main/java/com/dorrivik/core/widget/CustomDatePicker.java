/*
 * Builds the picker dialog in code: five NumberPicker columns under a cancel/confirm button row,
 * shown at the bottom of the screen. The Calendar selected is the single source of truth. Any
 * column change goes through readPickers into selected, and refresh then clamps it to the range
 * and rewrites every column's bounds and value from it. Confirming formats selected and passes it
 * to the handler; canceling only dismisses.
 */
package com.dorrivik.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：年、月、日、时、分五列，可选范围为构造时给出的起止时间（含），
 * 结果按"yyyy-MM-dd HH:mm"交给ResultHandler。
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Column i of pickers edits field FIELDS[i]; showSpecificTime and readPickers rely on this
     * order, with indices 3 and 4 being hour and minute.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    private final ResultHandler handler;
    private final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    /**
     * Current choice, kept inside startTime..endTime with seconds and milliseconds zeroed by each
     * refresh.
     */
    private final Calendar selected = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private final Dialog dialog;
    /**
     * Wrapping flag copied to every column on each refresh; defaults to on.
     */
    private boolean loop = true;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.handler = resultHandler;
        try {
            startTime.setTime(format.parse(startDate));
            endTime.setTime(format.parse(endDate));
        } catch (ParseException e) {
            throw new IllegalArgumentException("time must be " + FORMAT, e);
        }

        LinearLayout columns = new LinearLayout(context);
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readPickers();
            }
        };
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value);
            }
        };
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(context);
            // Keeps the picker's inner text field from taking focus, so values change by scrolling
            // rather than by typing.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            picker.setOnValueChangedListener(onChange);
            // Columns from day onward show two digits, so 5 reads as 05; the month gets its own
            // formatter below.
            if (i > 1) {
                picker.setFormatter(twoDigits);
            }
            // The year column takes weight 1.4 and the others 1, so of 5.4 shares the year gets
            // about 26% of the width.
            columns.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, i == 0 ? 1.4f : 1f));
            pickers[i] = picker;
        }
        // Calendar months run 0-11; the column shows 01-12.
        pickers[1].setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.CHINA, "%02d", value + 1);
            }
        });

        LinearLayout buttons = new LinearLayout(context);
        TextView cancel = button(context, "取消");
        TextView ok = button(context, "确定");
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(buttons);
        content.addView(columns);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selected has already been clamped by refresh, so the handler only gets times
                // inside the range.
                handler.handle(format.format(selected.getTime()));
                dialog.dismiss();
            }
        });
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        // 12dp converted to pixels, for example 24 px at density 2.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    /**
     * true shows the hour and minute columns; false picks a date only, at 00:00.
     */
    public void showSpecificTime(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        pickers[3].setVisibility(visibility);
        pickers[4].setVisibility(visibility);
        // Zeroing the time and refreshing keeps selected in step with the hidden columns; show()
        // repeats the zeroing for later openings.
        if (!show) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
            refresh();
        }
    }

    /**
     * Whether each column wraps around from its last value to its first.
     */
    public void setIsLoop(boolean isLoop) {
        // applied to the columns by refresh(), which runs before the dialog shows
        loop = isLoop;
    }

    /**
     * Opens the picker at the given "yyyy-MM-dd HH:mm" time (kept within the range); a time that
     * does not parse opens it at the current time.
     */
    public void show(String time) {
        try {
            selected.setTime(format.parse(time));
        } catch (ParseException e) {
            selected.setTimeInMillis(System.currentTimeMillis());
        }
        // Hidden time columns mean date-only mode, so the parsed time of day is dropped.
        if (pickers[3].getVisibility() != View.VISIBLE) {
            selected.set(Calendar.HOUR_OF_DAY, 0);
            selected.set(Calendar.MINUTE, 0);
        }
        refresh();
        dialog.show();
    }

    private void readPickers() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds.
        c.clear();
        // The day starts at 1 so the month's length is measured for the chosen month; setting 31
        // into February first would roll over into March.
        c.set(pickers[0].getValue(), pickers[1].getValue(), 1);
        // Clamps a day the new month lacks: 31 with February 2023 chosen becomes 28.
        int day = Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH));
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, pickers[3].getValue());
        c.set(Calendar.MINUTE, pickers[4].getValue());
        selected.setTimeInMillis(c.getTimeInMillis());
        refresh();
    }

    /**
     * Clamps the selection into the range and gives each column the values still allowed by the
     * columns before it (a column is bounded only while all earlier columns sit on a bound).
     */
    private void refresh() {
        selected.set(Calendar.SECOND, 0);
        selected.set(Calendar.MILLISECOND, 0);
        if (selected.before(startTime)) {
            selected.setTimeInMillis(startTime.getTimeInMillis());
        } else if (selected.after(endTime)) {
            selected.setTimeInMillis(endTime.getTimeInMillis());
        }
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            int value = selected.get(field);
            // Example: range 2020-03-15 08:30 to 2025-06-10 18:00 with selected 2020-03-20 10:00.
            // Year runs 2020-2025, leaving only atStart true. Month runs from March (2) to 11. Day
            // runs from 15 to 31, where 20 ends atStart, so hour and minute get their full 0-23
            // and 0-59.
            int min = atStart ? startTime.get(field) : selected.getActualMinimum(field);
            int max = atEnd ? endTime.get(field) : selected.getActualMaximum(field);
            NumberPicker picker = pickers[i];
            // Lowering the minimum to 0 first means the new maximum is never set below the old
            // minimum, and the minimum is raised only once the maximum is in place.
            picker.setMinValue(0);
            picker.setMaxValue(max);
            picker.setMinValue(min);
            picker.setValue(value);
            // Applied after the range, because changing the range can itself reset wrapping.
            picker.setWrapSelectorWheel(loop);
            atStart &= value == startTime.get(field);
            atEnd &= value == endTime.get(field);
        }
    }
}
