/*
 * Shows a dialog with two number wheels for picking a year (1970–2099) and a month (1–12), both
 * starting at the current system date. build() inflates the layout, sets the ranges and initial
 * values, and wires the OK button to pass the chosen pair to the listener. show() builds a fresh
 * dialog and displays it. When the static thunder field is set, each entry point first asks
 * ThunderUtil whether to hand the call to it under its own id and, if so, returns at once without
 * running its body.
 */
package com.netease.cbg.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.netease.cbg.R;
import com.netease.cbg.kylin.Thunder;
import com.netease.cbg.kylin.ThunderUtil;

import java.util.Calendar;

/**
 * 年月选择器
 */
public class YearMonthPicker {

    /**
     * Null by default; while null, build() and show() always run their own bodies.
     */
    public static Thunder thunder;

    /** 年月选择后的回调 */
    public interface OnYearMonthSetListener {
        void onSet(int year, int month);
    }

    private static int minYear = 1970;// 最小年
    private static int maxYear = 2099;// 最大年
    private static int minMonth = 1;// 最小月
    private static int maxMonth = 12;// 最大月

    private Activity activity;
    private String title;
    private OnYearMonthSetListener listener = null;

    public YearMonthPicker(Activity activity, String title, OnYearMonthSetListener listener) {
        this.activity = activity;
        this.title = title;
        this.listener = listener;
    }

    public AlertDialog build() {
        // With id 1211, a positive canDrop answer makes build() return whatever drop gives, so no
        // layout is inflated.
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1211)) {
            return (AlertDialog) ThunderUtil.drop(new Object[0], null, this, thunder, false, 1211);
        }
        // Inflated with a null parent because AlertDialog.Builder.setView attaches it later.
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_year_month_picker, null);
        final NumberPicker yearPicker = (NumberPicker) layout.findViewById(R.id.number_picker_year);
        final NumberPicker monthPicker = (NumberPicker) layout.findViewById(R.id.number_picker_month);
        // year
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // month
        monthPicker.setMinValue(minMonth);
        monthPicker.setMaxValue(maxMonth);
        // 设置初始日期为当前系统时间
        Calendar calendar = Calendar.getInstance();
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so January (0) becomes 1 to fit the month range 1–12.
        monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(layout);
        builder.setTitle(title);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            // A separate static field for the anonymous click handler, checked with id 1210.
            public static Thunder thunder;

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (thunder != null) {
                    Class[] paramTypes = {DialogInterface.class, int.class};
                    if (ThunderUtil.canDrop(new Object[]{dialog, new Integer(which)}, paramTypes, this, thunder, false, 1210)) {
                        ThunderUtil.dropVoid(new Object[]{dialog, new Integer(which)}, paramTypes, this, thunder, false, 1210);
                        return;
                    }
                }
                // The listener may be null from the constructor; the month comes back 1-based,
                // e.g. picking March calls onSet(year, 3).
                if (listener != null) {
                    listener.onSet(yearPicker.getValue(), monthPicker.getValue());
                }
            }
        });

        // Returned unshown; the caller must call show() on it, as show() below does.
        return builder.create();
    }

    public void show() {
        if (thunder != null && ThunderUtil.canDrop(new Object[0], null, this, thunder, false, 1212)) {
            ThunderUtil.dropVoid(new Object[0], null, this, thunder, false, 1212);
        } else {
            // Each call builds a new dialog, so the wheels start again at the current month.
            build().show();
        }
    }
}
