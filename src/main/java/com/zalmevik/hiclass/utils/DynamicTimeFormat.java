/*
 * Formats a date as a relative time label. The SimpleDateFormat pattern first yields three
 * space-separated parts (year, date, time). format then rebuilds the text from those parts,
 * choosing the form by how far the date lies from now, and finally wraps the result in mFormat
 * with String.format. Day-period and weekday names come from app resources and are reread on each
 * call.
 */
package com.zalmevik.hiclass.utils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DynamicTimeFormat extends SimpleDateFormat {
    private static Locale locale = Locale.CHINA;

	private static String[] weeks = null;
    private static String[] moments = null;
    
    private String mFormat = "%s";

    /**
     * The three parts are joined by single spaces, and none may contain a space itself, because
     * format splits on spaces and reads parts 0 to 2.
     */
    public DynamicTimeFormat(String year, String date, String time) {
        super(String.format(locale, "%s %s %s", year, date, time), locale);
    }

	public DynamicTimeFormat() {
		// With four arguments this calls the (format, year, date, time) constructor. So mFormat is
		// "%s" and the pattern is the R.string.year text, the R.string.monday text and HH:mm.
		this("%s", HiClassApp.getInstance().getApplicationContext().getString(R.string.year), HiClassApp.getInstance().getApplicationContext().getString(R.string.monday),"HH:mm");
	}
	
	public DynamicTimeFormat(String format) {
		this();
		mFormat = format;
	}

	public DynamicTimeFormat(String format,String year, String date, String time) {
		this(year,date,time);
		mFormat = format;
	}

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo,
                               FieldPosition pos) {
		StringBuffer buffer = super.format(date, toAppendTo, pos);
        weeks = HiClassApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.weekdays);
        moments = HiClassApp.getInstance().getApplicationContext().getResources().getStringArray(R.array.moments);
        // calendar is the field that super.format has just set to the given date.
        Calendar other = calendar;
        Calendar today = Calendar.getInstance();
        int momentsIndex = 0;
        int hourOfDay = other.get(Calendar.HOUR_OF_DAY);
        String[] temp = buffer.toString().split(" ");

        // Noon maps to index 0. Other hours map by hour / 6 + 1, so 0-5 give 1, 6-11 give 2, 13-17
        // give 3 and 18-23 give 4; moments needs at least five entries. Example: 14:30 gives 14 /
        // 6 + 1 = 3, so time becomes moments[3] + " 14:30".
        if (hourOfDay == 12) { //12点为中午
            momentsIndex = 0;
        } else {
            momentsIndex = hourOfDay / 6 + 1;
        }
        String time = moments[momentsIndex] + " " + temp[2];
        String yearFormat =  temp[1] + " " + time;
        // The full form puts the year part directly before the date part, with no space between
        // them.
        String format = temp[0] + yearFormat;
        buffer.delete(0, buffer.length());
        if (today.get(Calendar.YEAR) == other.get(Calendar.YEAR)) {
            if (today.get(Calendar.MONTH) == other.get(Calendar.MONTH)) {
                int dayDiff = today.get(Calendar.DAY_OF_MONTH)
                        - other.get(Calendar.DAY_OF_MONTH);
                // Only a date in the current month gets a relative label. A negative difference (a
                // later date) or a difference of seven days or more falls to default.
                switch (dayDiff) {
                    case 0: // 今天
                    {
                        buffer.append(time);
                    }
                    break;
                    case 1: // 昨天
                    {
                        buffer.append(HiClassApp.getInstance().getApplicationContext().getString(R.string.yesterday));
                        buffer.append(time);
                    }
                    break;
                    case 2: // 前天
                    {
                        buffer.append(HiClassApp.getInstance().getApplicationContext().getString(R.string.before_yesterday));
                        buffer.append(time);
                    }
                    break;
                    case 3: // 三天前
                    case 4:// 四天前
                    case 5:// 五天前
                    case 6:// 六天前
                    {
                        int dayOfWeek = other.get(Calendar.DAY_OF_WEEK);
                        int weekOfMonth = other.get(Calendar.WEEK_OF_MONTH);
                        int todayWeekOfMonth = today.get(Calendar.WEEK_OF_MONTH);
                        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the weekday index is 0 to 6.
                        // Sunday is excluded here and shown with its date.
                        if (weekOfMonth == todayWeekOfMonth) { //同个周内显示周几
                            if (dayOfWeek == Calendar.SUNDAY) { //星期天
                                buffer.append(yearFormat);
                            } else {
                                buffer.append(weeks[other.get(Calendar.DAY_OF_WEEK) - 1]);
                                buffer.append(' ');
                                buffer.append(time);
                            }
                        } else {
                            buffer.append(yearFormat);
                        }
                    }
                    break;
                    default:
                        buffer.append(yearFormat);
                        break;
                }
            } else {
                buffer.append(yearFormat);
            }
        } else {
            buffer.append(format);
        }
        // Appends the wrapped text after the built label, then deletes the label, leaving only the
        // wrapped copy; for example, mFormat "(%s)" turns "X" into "(X)".
        int skip = buffer.length();
	    buffer.append(String.format(locale,mFormat,buffer.toString()));
        buffer.delete(0, skip);
        return buffer;
    }
}
