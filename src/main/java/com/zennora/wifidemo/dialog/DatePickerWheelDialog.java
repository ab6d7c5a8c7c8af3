/*
 * Lets the user pick one entry from a given list of date strings on a WheelView and returns it in
 * dash form. The wheel's adapter reads the caller's list directly and sizes itself to the longest
 * string. On confirm, the dialog dismisses first and then passes the converted entry to the
 * callback. Cancel, or confirm on an empty list, only dismisses.
 */
package com.zennora.wifidemo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.zennora.wifidemo.R;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelAdapter;
import com.zennora.wifidemo.dialog.DatePickerWheel.WheelView;

import java.util.List;

/**
 * 日期滚轮选择框：滚轮列出给定的日期（如"2024年01月30日"），确定后以"2024-01-30"的形式回调
 */
public class DatePickerWheelDialog extends Dialog {

    /** 选定日期的回调，dateStr形如2024-01-30 */
    public interface DateChooseInterface {
        void getDateTime(String dateStr);
    }

    private final DateChooseInterface dateChooseInterface;
    /**
     * Held by reference, so the wheel and the confirm handler both read the caller's current list.
     */
    private final List<String> dateList;
    private final WheelView dateWheel;

    public DatePickerWheelDialog(Activity context, DateChooseInterface dateChooseInterface, final List<String> dateList) {
        super(context);
        this.dateChooseInterface = dateChooseInterface;
        this.dateList = dateList;
        // Must precede setContentView, because window features cannot be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = View.inflate(context, R.layout.date_picker_wheel_dialog, null);
        setContentView(layout);

        dateWheel = (WheelView) layout.findViewById(R.id.date_picker_wheel);
        dateWheel.setVisibleItems(5);
        dateWheel.setAdapter(new WheelAdapter() {
            @Override
            public String getItem(int index) {
                // Returns null outside the list's range, and the wheel draws null as empty text.
                return index >= 0 && index < dateList.size() ? dateList.get(index) : null;
            }

            @Override
            public int getItemsCount() {
                return dateList.size();
            }

            @Override
            public int getMaximumLength() {
                int max = 0;
                for (String date : dateList) {
                    // Counts characters, not display width. 2024年01月30日 counts as 11, so WheelView
                    // sizes the wheel for 13 digit widths.
                    max = Math.max(max, date.length());
                }
                return max;
            }
        });
        // A new wheel already has index 0, so this fires no change listener. On an empty list it
        // returns without doing anything.
        dateWheel.setCurrentItem(0);

        Button sureButton = (Button) layout.findViewById(R.id.date_picker_sure);
        Button cancelButton = (Button) layout.findViewById(R.id.date_picker_cancel);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against reading an empty list, where get would throw.
                if (DatePickerWheelDialog.this.dateList.isEmpty()) {
                    dismiss();
                    return;
                }
                String date = DatePickerWheelDialog.this.dateList.get(dateWheel.getCurrentItem());
                // Dismissing before the callback means the callback runs with the dialog already
                // closing.
                dismiss();
                DatePickerWheelDialog.this.dateChooseInterface.getDateTime(toDashDate(date));
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** 2024年01月30日 -> 2024-01-30 */
    private static String toDashDate(String date) {
        // Only these three characters are replaced, so an entry without them passes through
        // unchanged.
        return date.replace("年", "-").replace("月", "-").replace("日", "");
    }
}
