/*
 * Converts timestamps in seconds into formatted strings and measures spans between them and the
 * current time. Several methods use the same step: format now and the target with FORMAT_DATE_TIME
 * in the default zone, then parse both back and subtract, so differences are in whole seconds. One
 * span becomes a "remaining" label. Another is tested against three days, using the "oneday" value
 * from AppPrefs. A third counts the milliseconds to the next full hour. getUpdateTimeTip chooses
 * an update-time message by hour of day. A new SimpleDateFormat is built on every call, and none
 * is shared between calls.
 */
package com.bradavio.fastpat.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */
public class DateUtils {

    public static final String FORMAT_SHORT = "MM-dd HH:mm";
    public static final String FORMAT_CN_FULL = "yyyy年MM月dd日 HH:mm:ss";
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_CN_SHORT = "MM月dd日 HH:mm";
    /**
     * These four static fields are rewritten on each getUpdateTimeTip call and keep the values
     * from its last run.
     */
    private static String year;
    private static String month;
    private static String dayOfMonth;
    private static String dayOfWeek;


    /**
     * 时间戳（精确到秒）转Fine
     *
     * @param timeStamp 时间戳
     * @return 时间格式 按format格式化版
     */
    public static String formatTimestamp(String format, long timeStamp) {
        // The timestamp is in seconds and is multiplied by 1000 for Date. Unlike
        // formatTimestampOrEmpty, 0 is formatted as the epoch, not as an empty string.
        return new SimpleDateFormat(format).format(new Date(timeStamp * 1000));
    }
    /**
     * 时间戳（精确到秒）转Fine(返回什么小时什么分钟)
     *
     */
    public static String formatRemainingTime(long timeStamp) {
        String dateStr = "";
        Date date = new Date();
        String dateNow = new SimpleDateFormat(FORMAT_DATE_TIME).format(date);
        // A timestamp of 0 yields "", which parse rejects with ParseException; the catch leaves
        // dateStr as "", so the method returns an empty string.
        String dateFine = formatTimestampOrEmpty(FORMAT_DATE_TIME, timeStamp);
        DateFormat bf = new SimpleDateFormat(FORMAT_DATE_TIME);
        try {
            Date now = bf.parse(dateNow);
            Date end = bf.parse(dateFine);
            long timeNow = now.getTime();
            long timeEnd = end.getTime();

            long dur = timeEnd - timeNow;
            if (dur <= 0) {
                dateStr = "活动已结束";
                return dateStr;
            }
            // Worked example: dur = 98,400,000 ms gives day 1, hour 3 (10,800,000 ms) and min 20,
            // so the label is "剩1天3小时". Minutes are dropped whenever a day count is shown.
            long day = dur / (24 * 60 * 60 * 1000); //得出天数
            long hour = (dur - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000); //得出小时
            long min = (dur - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000);
            //有天显示天（及小时），没天才显示小时，没小时才显示分钟
            if (day > 0) {
                if (hour > 0) {
                    dateStr = "剩" + day + "天" + hour + "小时";
                } else {
                    dateStr = "剩" + day + "天";
                }
            } else {
                if (hour > 0) {
                    dateStr = "剩" + hour + "小时";
                } else if (min > 0) {
                    dateStr = "剩" + min + "分钟";
                } else {
                    // This branch is reached when less than 60 seconds remain but dur is still
                    // positive.
                    dateStr = "1分钟内结束";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }
    /**
     * 判断日期是否超过三天
     *
     * @return
     */
    public static Boolean isExpiredOverThreeDays() {
        Boolean b = false;
        Date date = new Date();
        String dateNow = new SimpleDateFormat(FORMAT_DATE_TIME).format(date);
        // If no "oneday" value has been saved (0), this is "", parsing fails and the method
        // returns false.
        String dateDay = formatTimestampOrEmpty(FORMAT_DATE_TIME, AppPrefs.getOneDay());
        DateFormat bf = new SimpleDateFormat(FORMAT_DATE_TIME);
        try {
            Date now = bf.parse(dateNow);
            Date end = bf.parse(dateDay);
            long timeNow = now.getTime();
            long timeEnd = end.getTime();
            // A saved time in the future gives a negative dur, which skips the check and leaves
            // false.
            long dur = timeNow - timeEnd;
            if (dur >= 0){
                // Integer division rounds down, so 71h59m elapsed is 2 days (false) and exactly 72
                // hours is 3 (true).
                long day = dur / (24 * 60 * 60 * 1000); //得出天数
                if (day >= 3){
                    b = true;
                } else {
                    b = false;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return b;
    }
    /**
     * 到下一个整点要多少时间
     *
     * @return
     */
    public static long getMillisUntilNextHour() {
        long time = 0;
        Date date = new Date();
        String dateNowHour = new SimpleDateFormat("yyyy-MM-dd HH").format(date);
        String dateNow = new SimpleDateFormat(FORMAT_DATE_TIME).format(date);
        DateFormat format = new SimpleDateFormat(FORMAT_DATE_TIME);
        DateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        try {
            Date hourStart = hourFormat.parse(dateNowHour);
            Date now = format.parse(dateNow);
            // hourStart is the current hour truncated to its start, so at 14:25:30 this gives 3,600,000 -
            // 1,530,000 = 2,070,000 ms. The result runs from 1,000 up to 3,600,000, reached
            // exactly on the hour.
            time = hourStart.getTime() + 3600 * 1000 - now.getTime();
        } catch (ParseException e) {
            // If either parse fails, time stays 0.
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 时间戳（精确到秒）转Fine
     *
     * @param timeStamp 时间戳
     * @return 时间格式 按format格式化版 or 空
     */
    public static String formatTimestampOrEmpty(String format, long timeStamp) {
        // 0 serves as the "not set" value and maps to an empty string, which callers in this class
        // then fail to parse.
        if (timeStamp == 0) {
            return "";
        } else {
            return new SimpleDateFormat(format).format(new Date(timeStamp * 1000));
        }
    }

    /**
     * 获取下次更新时间的提示
     *
     * @return
     */
    public static String getUpdateTimeTip() {
        Calendar c = Calendar.getInstance();
        // The zone set here affects only the calendar fields below. The hour is read separately
        // from android.text.format.DateFormat, which uses the device's default zone.
        c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January becomes "1".
        month = String.valueOf(c.get(Calendar.MONTH) + 1);
        dayOfMonth = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
        dayOfWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        // The "kk" pattern runs from 1 to 24, so midnight is "24". That lands in the final else
        // and gives the "明日10点" message, and 01 to 09 give the 10-o'clock message.
        String now = android.text.format.DateFormat.format("kk", new java.util.Date()).toString();
        int hour = 0;
        try {
            hour = Integer.valueOf(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hour < 10) {
            return "人工精选，下次更新10点";
        } else if (hour >= 10 && hour < 14) {
            return "人工精选，下次更新14点";
        } else if (hour >= 14 && hour < 18) {
            return "人工精选，下次更新18点";
        } else {
            return "人工精选，下次更新明日10点";
        }
    }
}
