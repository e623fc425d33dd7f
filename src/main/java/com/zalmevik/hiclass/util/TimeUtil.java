/*
 * Formats Unix timestamps given in seconds into date and time strings, and formats durations for
 * display. Each formatter multiplies its argument by 1000 to get the milliseconds that Date
 * expects. It then formats with a new SimpleDateFormat in the default locale and time zone. The
 * same-year, same-month, same-day and current-year checks compare those formatted strings, so
 * their boundaries fall at local midnight and local new year. getTrainScheduleTime builds a
 * schedule range from these helpers and the app's string resources.
 */
package com.zalmevik.hiclass.util;

import android.text.TextUtils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * 获取年份
     */
    public static String getYear(long time) {
        // For example, getYear(0) gives "1970" when the default time zone is UTC, but "1969" in a
        // zone west of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取年月
     */
    public static String getMonth(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取月日
     */
    public static String getMonthDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取小时、分钟
     */
    public static String getHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取年月日
     */
    public static String getDayDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(long timeToCheck) {
        String checkTimeDay = TimeUtil.getDayDate(timeToCheck);
        if (!TextUtils.isEmpty(checkTimeDay)) {
            // The clock value is in milliseconds, so it is divided by 1000 to match the seconds
            // that getDayDate expects.
            String todayDay = TimeUtil.getDayDate(UtilTools.getTimeInMillis() / 1000);
            return todayDay.equals(checkTimeDay);
        }
        return false;
    }

    /**
     * 获取月日
     */
    public static String getMonthDay(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取日时分
     */
    public static String getDateHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取月日时分
     */
    public static String getMonthDateHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取年月日时分
     */
    public static String getYearMonthDateHourMinute(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(time * 1000));
    }

    /**
     * 获取时长
     *
     * @param duration 时长（毫秒）
     * @return 返回时长，例如 1:30:30
     */
    public static String getTimeLengthFromMillis(long duration) {
        // Integer division drops the leftover milliseconds, so 1999 ms formats like 1 second
        // ("00:01").
        return getTimeLengthFromSeconds(duration / 1000);
    }

    /**
     * True when the timestamp's four-digit local year equals the year of the current time from
     * UtilTools.
     */
    public static boolean isCurrentYear(long time) {
        String checkDate = getYear(time);
        if (!TextUtils.isEmpty(checkDate)) {
            String today = getYear(UtilTools.getTimeInMillis() / 1000);
            return today.equals(checkDate);
        }
        return false;
    }

    public static boolean isSameYear(long startTime, long endTime) {
        String startTimeString = getYear(startTime);
        String endTimeString = getYear(endTime);
        // Both formatted strings must be non-empty before they are compared.
        return !TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)
                && startTimeString.equals(endTimeString);
    }

    public static boolean isSameMonth(long startTime, long endTime) {
        String startTimeString = getMonth(startTime);
        String endTimeString = getMonth(endTime);
        return !TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)
                && startTimeString.equals(endTimeString);
    }

    public static boolean isSameDay(long startTime, long endTime) {
        String startTimeString = getDayDate(startTime);
        String endTimeString = getDayDate(endTime);
        return !TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)
                && startTimeString.equals(endTimeString);
    }

    /**
     * A start or end of zero or less means that side is open and is shown as the R.string.any
     * text. With both open, only that text is returned. With one side open, the other side drops
     * its year when it falls in the current year, giving for example "<any> - 03-15 09:30".
     */
    public static String getTrainScheduleTime(long startTime, long endTime) {
        String any = HiClassApp.getInstance().getApplicationContext().getString(R.string.any);
        if (startTime <= 0) {
            if (endTime <= 0) {
                return any;
            }
            return any + " - " +
                    (isCurrentYear(endTime) ? TimeUtil.getMonthDateHourMinute(endTime) :
                            TimeUtil.getYearMonthDateHourMinute(endTime));
        }
        if (endTime <= 0) {
            return (isCurrentYear(startTime) ? TimeUtil.getMonthDateHourMinute(startTime) :
                    TimeUtil.getYearMonthDateHourMinute(startTime)) + " - " + any;
        }
        String start = null;
        String end = null;
        // The year is dropped only when the timestamp is in the current year and both ends share a
        // year. If the start is this year and the end is next year, both sides show "yyyy-MM-dd
        // HH:mm".
        if (isCurrentYear(startTime) && isSameYear(startTime, endTime)) {
            start = TimeUtil.getMonthDateHourMinute(startTime);
        } else {
            start = TimeUtil.getYearMonthDateHourMinute(startTime);
        }
        if (isCurrentYear(endTime) && isSameYear(startTime, endTime)) {
            end = TimeUtil.getMonthDateHourMinute(endTime);
        } else {
            end = TimeUtil.getYearMonthDateHourMinute(endTime);
        }
        // R.string.start_end_time takes the two formatted ends as its format arguments.
        return HiClassApp.getInstance().getApplicationContext().getString(R.string.start_end_time,
                start, end);
    }

    /**
     * Splits minutes into hours and remainder, e.g. 125 gives hour 2 and minute 5. That produces
     * hours_d(2) followed by minutes_d(5). 120 gives only hours_d(2). 0 or a negative count, such
     * as -5 (hour 0, minute -5), falls through to minutes_d(0).
     */
    public static String getTimeLengthWordsFromMinutes(long minutes) {
        long hour = minutes / 60;
        long minute = minutes - hour * 60;
        StringBuilder builder = new StringBuilder();
        if (hour > 0) {
            builder.append(HiClassApp.getInstance().getApplicationContext()
                    .getString(R.string.hours_d, hour));
        }
        // A zero minute part is shown only when no hour text was added, so the result is never
        // empty.
        if (minute <= 0) {
            if (builder.length() == 0) {
                builder.append(HiClassApp.getInstance().getApplicationContext()
                        .getString(R.string.minutes_d, 0L));
            }
        } else {
            builder.append(HiClassApp.getInstance().getApplicationContext()
                    .getString(R.string.minutes_d, minute));
        }
        return builder.toString();
    }

    /**
     * 获取时长
     *
     * @param seconds 秒数
     * @return 返回时长，例如 1:30:30
     */
    public static String getTimeLengthFromSeconds(long seconds) {
        // Example: 5430 gives minute 90 and hour 1, then seconds 5430 - 5400 = 30 and minute 90 -
        // 60 = 30, so the result is "1:30:30".
        int minute = (int) (seconds / 60);
        int hour = minute / 60;
        seconds -= 60 * minute;
        minute -= 60 * hour;

        StringBuilder builder = new StringBuilder();
        // The hour is omitted when zero and is not zero-padded, so 65 seconds gives "01:05".
        if (hour > 0) {
            builder.append(hour);
            builder.append(":");
        }
        if (minute > 0) {
            if (minute < 10) {
                builder.append("0");
            }
            builder.append(minute);
            builder.append(":");
        } else {
            // A minute part of zero is written as "00:".
            builder.append("00" + ":");
        }
        if (seconds < 10) {
            builder.append("0");
        }
        builder.append(seconds);
        return builder.toString();
    }
}
