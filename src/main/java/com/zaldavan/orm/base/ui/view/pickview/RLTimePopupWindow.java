/*
 * Full-width popup with six number wheels. The constructor sets each wheel's range, hides the
 * wheels the Type does not use and starts all of them at the current time. OK builds a Date from
 * all six wheel values, clamping the day to the chosen month's length, then dismisses the popup
 * before passing the Date to the listener.
 */
package com.zaldavan.orm.base.ui.view.pickview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zaldavan.orm.base.utils.ResUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * A date and time picker at the bottom of the page: one wheel a field, the fields its Type asks
 * for, and OK, which hands the chosen Date to the listener.
 */
public class RLTimePopupWindow extends PopupWindow {

    public enum Type {
        ALL, YEAR_MONTH_DAY, YEAR_MONTH, HOURS_MINS, HOURS_MINS_SECOND
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final NumberPicker year, month, day, hour, minute, second;
    private OnTimeSelectListener listener;

    public RLTimePopupWindow(Context context, Type type) {
        super(context);
        ResUtils res = ResUtils.getRes(context);
        View view = LayoutInflater.from(context).inflate(res.getResLayoutID("v_time_picker"), null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        // The year wheel spans 1900–2100 until setRange changes it. The day wheel always offers
        // 1–31 whatever the month; the OK handler corrects days the month lacks.
        year = wheel(view, res, "year", 1900, 2100);
        month = wheel(view, res, "month", 1, 12);
        day = wheel(view, res, "day", 1, 31);
        hour = wheel(view, res, "hour", 0, 23);
        minute = wheel(view, res, "min", 0, 59);
        second = wheel(view, res, "second", 0, 59);
        // The date wheels show for ALL, YEAR_MONTH_DAY and YEAR_MONTH, and day is dropped only for
        // YEAR_MONTH. Seconds show only for HOURS_MINS_SECOND, so ALL shows year through minute.
        boolean date = type == Type.ALL || type == Type.YEAR_MONTH_DAY || type == Type.YEAR_MONTH;
        boolean time = type == Type.ALL || type == Type.HOURS_MINS || type == Type.HOURS_MINS_SECOND;
        show(year, date);
        show(month, date);
        show(day, date && type != Type.YEAR_MONTH);
        show(hour, time);
        show(minute, time);
        show(second, type == Type.HOURS_MINS_SECOND);
        // Hidden wheels still hold values from here, and OK reads all six. With YEAR_MONTH, for
        // example, the Date carries today's day, clamped to the chosen month, and the current
        // hour, minute and second.
        setTime(new Date());
        view.findViewById(res.getResIdID("btnCancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(res.getResIdID("btnSubmit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() drops the milliseconds and other fields of the current time, so only the
                // wheel values make up the Date.
                c.clear();
                // The day starts at 1 so the month is fixed before its length is asked. Setting 31
                // straight into a 30-day month would roll the lenient Calendar into the next
                // month. Example: February in a non-leap year with 31 on the wheel becomes day 28.
                c.set(year.getValue(), month.getValue() - 1, 1, hour.getValue(), minute.getValue(), second.getValue());
                c.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                dismiss();
                if (listener != null) listener.onTimeSelect(c.getTime());
            }
        });
    }

    private static NumberPicker wheel(View view, ResUtils res, String id, int min, int max) {
        // The layout v_time_picker must have a NumberPicker under this id name; otherwise
        // findViewById gives null and setMinValue throws.
        NumberPicker picker = (NumberPicker) view.findViewById(res.getResIdID(id));
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private static void show(View v, boolean shown) {
        // GONE rather than INVISIBLE, so hidden wheels give their width to the wheels that are
        // shown.
        v.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        // A null date means now.
        c.setTime(date == null ? new Date() : date);
        year.setValue(c.get(Calendar.YEAR));
        month.setValue(c.get(Calendar.MONTH) + 1);
        day.setValue(c.get(Calendar.DAY_OF_MONTH));
        hour.setValue(c.get(Calendar.HOUR_OF_DAY));
        minute.setValue(c.get(Calendar.MINUTE));
        second.setValue(c.get(Calendar.SECOND));
    }

    /** The years the year wheel offers. */
    public void setRange(int startYear, int endYear) {
        // Replaces the 1900–2100 span set in the constructor.
        year.setMinValue(startYear);
        year.setMaxValue(endYear);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
