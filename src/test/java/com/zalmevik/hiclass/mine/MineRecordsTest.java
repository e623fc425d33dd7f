/*
 * Opens the learning-record and study-detail screens from rows on a logged-in Mine tab and reads
 * their lists as text through MineSession.rows. The records test checks the paging parameters, the
 * grouping of records under date rows and the course a row reopens. The details test checks the
 * month the screen asks for by default and the request sent again when the date filter is changed.
 * Expected dates come from the same TimeUtil calls the app uses, so the time zone does not change
 * the outcome.
 */
package com.zalmevik.hiclass.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.LearningRecordActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.StudyDetailsActivity;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.TimeUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import standin.StandInServer;

/** Learning records and study details, opened from Mine's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MineRecordsTest {
	/**
	 * Path of the learning-record list request.
	 */
	private static final String RECORDS = "/heduapi/app_api/v1.0/course_kld/get_learning_record_list";
	/**
	 * Path of the study-details request, whose query carries the timeType filter.
	 */
	private static final String DETAILS = "/heduapi/common/studyRecords";
	private StandInServer server;
	private MainViewPagerActivity mine;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		mine = MineSession.mine();
	}

	@Test
	public void learningRecordsAreGroupedByDayAndReopenTheirCourse() throws Exception {
		int from = server.requests().size();
		LearningRecordActivity records = MineSession.open(mine.findViewById(R.id.ll_my_study_recode));
		RecyclerView list = records.findViewById(R.id.rv_content);
		// Waits until the first item's view type is no longer -2, which this class treats as the
		// list having its rows.
		Backend.await(() -> list.getAdapter().getItemViewType(0) != -2);
		StandInServer.Request request = Backend.latest(RECORDS, from);
		// The first request asks for page 0 with 20 rows.
		assertTrue(request.query, request.query.contains("page=0") && request.query.contains("size=20"));
		// A date row heads each day's records; an empty credit shows 0, no hours a whole bar.
		String day = TimeUtil.getDayDate(1700000000);
		assertEquals(day + "|\n"
				+ "安全生产课|已学50%|" + records.getString(R.string.credit_time_sdd, "1", 1, 2) + "|\n"
				+ "消防知识|已学100%|" + records.getString(R.string.credit_time_sdd, "0", 1, 1) + "|\n"
				+ TimeUtil.getDayDate(1690000000) + "|\n"
				+ "急救常识|已学100%|" + records.getString(R.string.credit_time_sdd, "0.5", 0, 1) + "|\n"
				+ "\n", MineSession.rows(list));

		// Child 1 is the first record, under its date row. Tapping it starts CourseDetailsActivity
		// with the record, whose course id is 11.
		list.getChildAt(1).performClick();
		Intent course = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(course);
		assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
		assertEquals(11L, ((LearningRecordUtil) course.getSerializableExtra("record")).getRecord().getCourseKLDId());
	}

	@Test
	public void noRecordsOrAFailedReplyShowTheEmptyRow() throws Exception {
		// A refused reply leads to the single no_learning_record row, the same row an empty list
		// would show.
		Backend.replyJson(RECORDS, "{\"resultCode\":1,\"errorCode\":5}");
		LearningRecordActivity records = MineSession.open(mine.findViewById(R.id.ll_my_study_recode));
		RecyclerView list = records.findViewById(R.id.rv_content);
		Backend.await(() -> list.getAdapter().getItemViewType(0) != -2);
		assertEquals(records.getString(R.string.no_learning_record) + "|\n", MineSession.rows(list));
	}

	@Test
	public void theYearRowsOpenTheStudyDetailsWhoseDateFilterAsksAgain() throws Exception {
		int from = server.requests().size();
		StudyDetailsActivity details = MineSession.open(mine.findViewById(R.id.ll_this_year_credit));
		TextView credit = details.findViewById(R.id.tv_credit_total);
		// The total credit shown is the signal that the details have loaded.
		Backend.await(() -> "3.5".contentEquals(credit.getText()));
		assertEquals("12", ((TextView) details.findViewById(R.id.tv_credithour_total)).getText().toString());
		// Calendar.MONTH counts from 0, hence the +1. In March it gives 3, so the query carries
		// timeType=3 and the title reads "3月".
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		StandInServer.Request request = Backend.latest(DETAILS, from);
		assertTrue(request.query, request.query.contains("timeType=" + month) && request.query.contains("source=1"));
		assertEquals(month + "月", ((TextView) details.findViewById(R.id.tv_date_title)).getText().toString());
		assertTrue(MineSession.rows(details.findViewById(R.id.rv_content)).contains("安全生产课"));

		// The whole year, the first cell of the date filter.
		int again = server.requests().size();
		details.findViewById(R.id.rl_study_date).performClick();
		GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_date_filter);
		// Robolectric does not lay out the grid's cells by itself. populateItems creates them so
		// that child 0 exists.
		shadowOf(grid).populateItems();
		// The first cell is the whole year. It asks again with timeType=0 and sets the title to
		// "全年".
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Backend.await(() -> Backend.latest(DETAILS, again) != null);
		assertTrue(Backend.latest(DETAILS, again).query.contains("timeType=0"));
		assertEquals("全年", ((TextView) details.findViewById(R.id.tv_date_title)).getText().toString());
	}
}
