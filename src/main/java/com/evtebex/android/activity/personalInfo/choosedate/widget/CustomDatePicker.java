/*
 * Builds a bottom-anchored dialog with five wheels for year, month, day, hour and minute, bounded
 * by start and end times parsed into five-int arrays. selectedTime holds the current pick: show
 * parses the initial value and fills every column, and each wheel selection stores its value and
 * refills the columns after it. fillPickers clamps every column, narrowing it to the start or end
 * value only while all earlier columns sit on that boundary, so ranges and day counts stay
 * consistent. Confirm formats selectedTime and passes it to the listener.
 */
package com.evtebex.android.activity.personalInfo.choosedate.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.evtebex.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日期选择对话框
 * 年、月、日（显示时间时还有 时、分）各一个 DatePickerView 滚轮，
 * 可选范围为构造时给出的开始、结束时间（"yyyy-MM-dd HH:mm"），
 * 点击确定后把选中的 "yyyy-MM-dd HH:mm" 回调给调用者
 */
public class CustomDatePicker {
    //每列的最小值、最大值（年不受限，日的最大值按年月计算）
    private static final int[] MIN_VALUES = {0, 1, 1, 0, 0};
    private static final int[] MAX_VALUES = {9999, 12, 31, 23, 59};

    private Dialog dialog;
    private OnDateSelectListener selectListener; //选择监听
    private DatePickerView[] pickerViews = new DatePickerView[5]; //年 月 日 时 分
    private View hourText, minuteText;
    private int[] startTime; //开始时间
    private int[] endTime; //结束时间
    /**
     * Set by show; the wheel listeners and the confirm button read and write it, so show must run
     * before any selection.
     */
    private int[] selectedTime; //选中时间

    public CustomDatePicker(Context context, OnDateSelectListener listener, String startDate, String endDate) {
        this.selectListener = listener;
        this.startTime = parseTime(startDate);
        this.endTime = parseTime(endDate);
        initDialog(context);
    }

    private void initDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_date_picker);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        pickerViews[0] = (DatePickerView) dialog.findViewById(R.id.year_pv);
        pickerViews[1] = (DatePickerView) dialog.findViewById(R.id.month_pv);
        pickerViews[2] = (DatePickerView) dialog.findViewById(R.id.day_pv);
        pickerViews[3] = (DatePickerView) dialog.findViewById(R.id.hour_pv);
        pickerViews[4] = (DatePickerView) dialog.findViewById(R.id.minute_pv);
        hourText = dialog.findViewById(R.id.hour_text);
        minuteText = dialog.findViewById(R.id.minute_text);

        for (int i = 0; i < pickerViews.length; i++) {
            // Copied into a final local so each anonymous listener writes its own column index.
            final int column = i;
            pickerViews[i].setOnSelectListener(new DatePickerView.OnSelectListener() {
                @Override
                public void onSelect(String text) {
                    //选中一列后，重新计算后面各列的范围
                    selectedTime[column] = Integer.parseInt(text);
                    // All columns are clamped again, but only later columns get new data, leaving
                    // the touched wheel where the user put it.
                    fillPickers(column + 1);
                }
            });
        }

        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour and minute are always formatted, even when setShowTime(false) hides their
                // wheels.
                selectListener.onDateSelected(String.format(Locale.CHINA, "%04d-%02d-%02d %02d:%02d",
                        selectedTime[0], selectedTime[1], selectedTime[2], selectedTime[3], selectedTime[4]));
                dialog.dismiss();
            }
        });
    }

    //"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd" 拆成 年 月 日 时 分
    private int[] parseTime(String time) {
        // Splits on dash, space or colon; a date-only string gives three parts, leaving hour and
        // minute at 0, and a non-numeric part throws NumberFormatException.
        String[] parts = time.trim().split("[- :]");
        int[] values = new int[5];
        for (int i = 0; i < parts.length && i < values.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }

    /**
     * 从第 fromColumn 列起重新给数据：
     * 上面各列都选在开始（结束）时间上时，这一列从开始（到结束）时间的值起（止），
     * 选中值超出范围时移到范围内
     */
    private void fillPickers(int fromColumn) {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < pickerViews.length; i++) {
            // With start month 3, the month wheel begins at 3 while the year sits on the start
            // year; on any later year it begins at 1.
            int min = atStart ? startTime[i] : MIN_VALUES[i];
            // The day column's upper bound is the real length of the selected month unless every
            // earlier column sits on the end time.
            int max = atEnd ? endTime[i] : (i == 2 ? daysOfMonth() : MAX_VALUES[i]);
            // Clamps into range: day 31 becomes 30 in a 30-day month, and a month before the start
            // month moves up to it.
            selectedTime[i] = Math.min(Math.max(selectedTime[i], min), max);
            // Each flag turns false at the first column off its boundary and stays false, so every
            // later column uses the full range.
            atStart = atStart && selectedTime[i] == min;
            atEnd = atEnd && selectedTime[i] == max;
            // Columns before fromColumn are clamped in selectedTime but their wheels are not
            // redrawn.
            if (i >= fromColumn) {
                List<String> items = new ArrayList<String>();
                for (int value = min; value <= max; value++) {
                    items.add(String.format(Locale.CHINA, "%02d", value));
                }
                pickerViews[i].setData(items);
                pickerViews[i].setSelected(String.format(Locale.CHINA, "%02d", selectedTime[i]));
                // A column with a single value cannot scroll, for example when start and end agree
                // on it.
                pickerViews[i].setCanScroll(items.size() > 1);
            }
        }
    }

    //选中年月的天数
    private int daysOfMonth() {
        Calendar calendar = Calendar.getInstance();
        // clear removes the current time's fields so set starts from a clean calendar; the month
        // is zero-based, hence the minus one.
        calendar.clear();
        calendar.set(selectedTime[0], selectedTime[1] - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 是否显示时、分
     */
    public void setShowTime(boolean showTime) {
        int visibility = showTime ? View.VISIBLE : View.GONE;
        pickerViews[3].setVisibility(visibility);
        pickerViews[4].setVisibility(visibility);
        hourText.setVisibility(visibility);
        minuteText.setVisibility(visibility);
    }

    /**
     * 是否循环滚动
     */
    public void setLoop(boolean isLoop) {
        for (DatePickerView pickerView : pickerViews) {
            pickerView.setIsLoop(isLoop);
        }
    }

    /**
     * 显示对话框，选中 time（"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"）
     */
    public void show(String time) {
        selectedTime = parseTime(time);
        fillPickers(0);
        dialog.show();
    }

    /**
     * 选择接口
     */
    public interface OnDateSelectListener {
        void onDateSelected(String datetime);
    }
}
