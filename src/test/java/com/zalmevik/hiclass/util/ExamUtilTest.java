/*
 * Turns ExamUtil's score, time-window, deadline, status and assigner outputs into the texts the
 * lists show, checking them against the same string resources the code formats, so the
 * expectations follow resource changes. Times are passed as Unix seconds built by `at` in the
 * default time zone, so the expected clock texts hold in any zone. Some time-window expectations
 * are built from the current year, because dates inside it are written without a year.
 */
package com.zalmevik.hiclass.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalmevik.hiclass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The texts the task, exam and training lists show: time windows, scores and status choice. */
@RunWith(RobolectricTestRunner.class)
public class ExamUtilTest {

    /**
     * Used to read string resources for the expected texts.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Unix seconds of a local date and time. */
    private static long at(int year, int month, int day, int hour, int minute) {
        // `clear` zeroes seconds and milliseconds so the result is a whole minute; Calendar months
        // start at 0, hence `month - 1`.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        // Milliseconds to seconds; for example at(2020, 3, 5, 9, 0) is 5 March 2020 09:00 local
        // time.
        return c.getTimeInMillis() / 1000;
    }

    private String range(String start, String end) {
        // Builds an expected window with the same format resource the code under test uses.
        return context.getString(R.string.start_end_time, start, end);
    }

    @Test
    public void scoresDropTrailingZerosAndKeepTwoDecimals() {
        // Whole scores lose ".0"; 85.50 becomes "85.5", and 200/3 = 66.666… becomes "66.67".
        assertEquals("80", ExamUtil.getScoreString(80.0));
        assertEquals("85.5", ExamUtil.getScoreString(85.50));
        assertEquals("66.67", ExamUtil.getScoreString(200 / 3.0));
        assertEquals("0", ExamUtil.getScoreString(0));
        // The float variant formats 12.5 the same way.
        assertEquals("12.5", ExamUtil.getScoreStr(12.5f));
    }

    @Test
    public void durationsShowOpenSidesAndTheYearOnlyWhenNeeded() {
        String any = context.getString(R.string.any);
        // The current year is used because only dates outside it carry a year.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        long start = at(year, 3, 5, 9, 0);
        long sameDayEnd = at(year, 3, 5, 11, 30);

        // With both sides 0 the text is just the "any" word, not a range.
        assertEquals(any, ExamUtil.getDuration(context, 0, 0));
        // A 0 start is an open side and shows as "any".
        assertEquals(range(any, "03-05 11:30"), ExamUtil.getDuration(context, 0, sameDayEnd));
        // An end of -1 is also treated as open.
        assertEquals(range("03-05 09:00", any), ExamUtil.getDuration(context, start, -1));
        assertEquals(range("03-05 09:00", "03-05 11:30"), ExamUtil.getDuration(context, start, sameDayEnd));
        // The extra `true` drops the date from the end when both times fall on the same day,
        // leaving "11:30".
        assertEquals(range("03-05 09:00", "11:30"), ExamUtil.getDuration(context, start, sameDayEnd, true));
        // A window that leaves the current year writes the year on both sides.
        assertEquals(range(year + "-03-05 09:00", (year + 1) + "-01-02 10:00"),
                ExamUtil.getDuration(context, start, at(year + 1, 1, 2, 10, 0)));
        // A window in 2020 is outside the current year, so both sides carry the year, wrapped in
        // the exam-time text.
        assertEquals(context.getString(R.string.exam_time, range("2020-03-05 09:00", "2020-03-06 09:00")),
                ExamUtil.getExamDuration(context, at(2020, 3, 5, 9, 0), at(2020, 3, 6, 9, 0)));
    }

    @Test
    public void trainingTimesTurnUrgentOnlyWhenOverdueWithTasksLeft() {
        long past = at(2020, 3, 5, 9, 0);
        String asap = context.getString(R.string.complete_asap);
        String terminated = context.getString(R.string.train_terminated);

        // With `false`, an end in the past gives the complete-as-soon-as-possible text.
        assertEquals(asap, ExamUtil.getTrainingEndTime(context, past, false));
        // With `true`, the same past end is shown as a deadline with its full date.
        assertEquals(context.getString(R.string.deadline_s, "2020-03-05 09:00"),
                ExamUtil.getTrainingEndTime(context, past, true));
        // An end of 0 means no time limit.
        assertEquals(context.getString(R.string.deadline_s, context.getString(R.string.no_time_limit)),
                ExamUtil.getTrainingEndTime(context, 0, false));
        assertEquals(asap, ExamUtil.getTrainingDuration(context, 0, past, false));
        // With `true`, a start of 0 and a past end give the terminated text, online and offline
        // alike.
        assertEquals(terminated, ExamUtil.getTrainingDuration(context, 0, past, true));
        assertEquals(terminated, ExamUtil.getOffLineTrainingDuration(context, 0, past, true));
        // The task list greys a training line by finding the "training time" label in it.
        String period = ExamUtil.getOffLineTrainingDuration(context, past - 3600, past, false);
        assertEquals(true, period.contains(context.getString(R.string.tv_train_time)));
    }

    @Test
    public void statusAssignerAndAttemptsPickTheirText() {
        // Status codes 1, 3 and 10 map to ongoing, finished and terminated.
        assertEquals(context.getString(R.string.ongoing), ExamUtil.getTrainingStatus(context, 1));
        assertEquals(context.getString(R.string.finished), ExamUtil.getTrainingStatus(context, 3));
        assertEquals(context.getString(R.string.terminated), ExamUtil.getTrainingStatus(context, 10));
        // Category 0 has no label and gives an empty string.
        assertEquals("", ExamUtil.getTrainingCategory(context, 0));

        assertEquals(context.getString(R.string.assigned_from, "Li"),
                ExamUtil.getShowingAssigner(context, "Li", true, 7));
        // With `false` and a non-zero last argument, the self-registered text replaces the name.
        assertEquals(context.getString(R.string.self_registered),
                ExamUtil.getShowingAssigner(context, "Li", false, 7));
        // A null name with `false` and 0 falls back to "--" inside the assigned-from text.
        assertEquals(context.getString(R.string.assigned_from, "--"),
                ExamUtil.getShowingAssigner(context, null, false, 0));

        // A second argument of 0 means no limit; otherwise the first argument is shown as it is.
        assertEquals(context.getString(R.string.no_limit), ExamUtil.getAvailableExamTimesCount(context, 2, 0));
        assertEquals("2", ExamUtil.getAvailableExamTimesCount(context, 2, 3));
    }
}
