package com.zalmevik.hitv.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the download manager.
 */
public class CalculateDate {
    /** The current date and time. */
    public static Date today() {
        return new Date();
    }

    /**
     * Calendar months between the two dates, whichever is first; 31 January and 1 February are
     * one month apart.
     */
    public static int getMonthDiff(Date start, Date end) {
        Calendar s = Calendar.getInstance();
        s.setTime(start);
        Calendar e = Calendar.getInstance();
        e.setTime(end);
        return Math.abs((e.get(Calendar.YEAR) - s.get(Calendar.YEAR)) * 12 + e.get(Calendar.MONTH) - s.get(Calendar.MONTH));
    }
}
