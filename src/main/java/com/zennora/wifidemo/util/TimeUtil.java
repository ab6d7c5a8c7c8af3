package com.zennora.wifidemo.util;

import com.zennora.wifidemo.dialog.DatePickerWheel.NumericWheelAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * 当前时间戳(毫秒)；请求时再加上与服务器的时间差
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 今天的日期，yyyy-MM-dd
     */
    public static String getDateYMDStr() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /**
     * 比较两个日期(可不补0，如"2023-5-7")
     *
     * @return begin早于end返回-1，相同返回0，晚于返回1，解析失败返回-2
     */
    public static int compareDate(String begin, String end) {
        if (begin == null || end == null) {
            return -2;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Date beginDate = format.parse(begin);
            Date endDate = format.parse(end);
            if (beginDate.getTime() < endDate.getTime()) {
                return -1;
            } else if (beginDate.getTime() == endDate.getTime()) {
                return 0;
            } else {
                return 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return -2;
        }
    }

    /**
     * 某年某月的日滚轮数据：1到该月天数
     */
    public static NumericWheelAdapter initDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
