package com.zennora.wifidemo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtil {

    /** 一小时的毫秒数 */
    private static final long ONE_HOUR = 60 * 60 * 1000L;
    /** 一天的毫秒数 */
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /**
     * 日期串转为当天0点的毫秒数，可用于DatePicker.setMinDate
     *
     * @param date 如"2024-3-5"或"2024-03-05"，日期超出当月天数时顺延到下月
     * @return 解析失败返回0
     */
    public static long getTimeMillisByDate(String date) {
        Date d = stringToDate(date, "yyyy-MM-dd");
        if (d == null) {
            return 0;
        }
        return d.getTime();
    }

    /**
     * 两个日期之间相隔的天数(如入住到离店的晚数)，endDate早于startDate时为负数
     *
     * @param startDate yyyy-MM-dd
     * @param endDate   yyyy-MM-dd
     * @return 解析失败返回0
     */
    public static int getDays(String startDate, String endDate) {
        Date start = stringToDate(startDate, "yyyy-MM-dd");
        Date end = stringToDate(endDate, "yyyy-MM-dd");
        if (start == null || end == null) {
            return 0;
        }
        // 按天四舍五入，避免夏令时造成的一小时误差
        return (int) Math.round((end.getTime() - start.getTime()) / (double) ONE_DAY);
    }

    /**
     * 日期按格式转为字符串
     *
     * @param date    日期
     * @param pattern 如"yyyy-MM-dd HH:mm:ss"
     */
    public static String dateToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 字符串按格式转为日期
     *
     * @return 为空或解析失败返回null
     */
    public static Date stringToDate(String str, String pattern) {
        if (str == null || str.trim().length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim());
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 从date到now是否已超过一小时；date未知(null)时按已超过处理
     */
    public static boolean isPassOneHour(Date now, Date date) {
        if (date == null) {
            return true;
        }
        long nowTime = now == null ? Calendar.getInstance().getTimeInMillis() : now.getTime();
        return nowTime - date.getTime() > ONE_HOUR;
    }
}
