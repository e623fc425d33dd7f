/*
 * Opens the questionnaire and application centres after login and checks their requests, first tab
 * title, rows, and what a row click starts. centre() does the shared part: it builds the given
 * activity with the login extras, waits for the first tab title and for more than two rows, then
 * returns the first page's list. title() reads one row's title text.
 */
package com.zalmevik.hiclass.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ApplyCenterActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.QuestionCenterActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The questionnaire and application centres the task centre's shortcuts open. */
@RunWith(RobolectricTestRunner.class)
public class SurveyApplyTest {
	/**
	 * Prefix shared by the question and register endpoints the centres call.
	 */
	private static final String TASKS = "/1.0/app/train/taskCenter/";
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/** Opens the centre after logging in and returns the first page's list once it has rows. */
	private static RecyclerView centre(Class<? extends Activity> type, String firstTitle) throws Exception {
		Intent main = TaskSession.login();
		Activity centre = Robolectric.buildActivity(type, new Intent().putExtras(main)).setup().get();
		SlidingTabLayout tabs = centre.findViewById(R.id.stl_content);
		// The wait may end without the title matching, so it is asserted right after.
		TaskSession.await(() -> tabs.getTitleView(0).getText().toString().equals(firstTitle));
		assertEquals(firstTitle, tabs.getTitleView(0).getText().toString());
		// Child 0 of the pager is taken as the first tab's page.
		RecyclerView list = ((ViewPager) centre.findViewById(R.id.vp_content)).getChildAt(0).findViewById(R.id.rv_content);
		TaskSession.await(() -> list.getAdapter().getItemCount() > 2);
		return list;
	}

	private static String title(RecyclerView list, int row) {
		return ((TextView) TaskSession.row(list, row).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void theSurveyCentreOpensASurveyAndRefusesAnExpiredOne() throws Exception {
		StandInServer server = TaskSession.server();
		RecyclerView list = centre(QuestionCenterActivity.class, "Ongoing(1)");
		// The statistics request feeds the tab counts and is expected to be recorded already.
		assertTrue(server.awaitRequest(TASKS + "question/statistics", 0) != null);
		// The survey list is paged through a pageNum query.
		assertTrue(server.awaitRequest(TASKS + "question/list", 0).query.contains("pageNum="));
		assertEquals("Course survey", title(list, 0));
		TaskSession.row(list, 0).performClick();
		Intent survey = TaskSession.nextStarted();
		assertEquals(WebViewActivity.class.getName(), survey.getComponent().getClassName());
		// The survey opens as H5, with questionActionId 701 from row 0.
		assertTrue(survey.getStringExtra("KEY_URL").endsWith("/mweb/index.html#/questionnaire?questionActionId=701"));

		ShadowToast.reset();
		TaskSession.row(list, 1).performClick();
		// An expired survey starts nothing and shows a toast instead.
		assertNull(TaskSession.nextStarted());
		assertEquals("The survey has expired", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theApplicationCentreOpensTheH5DetailOrTheTraining() throws Exception {
		StandInServer server = TaskSession.server();
		RecyclerView list = centre(ApplyCenterActivity.class, "Open(2)");
		// The first page of the register list starts at startNum=0.
		assertTrue(server.awaitRequest(TASKS + "register/list", 0).query.contains("startNum=0"));
		assertEquals("Team building sign-up", title(list, 0));
		TaskSession.row(list, 0).performClick();
		Intent detail = TaskSession.nextStarted();
		assertEquals(WebViewActivity.class.getName(), detail.getComponent().getClassName());
		// An H5 sign-up row opens its detail page with registerId 801.
		assertTrue(detail.getStringExtra("KEY_URL").endsWith("#/register-detail?registerId=801"));

		// Row 1 is a training, which opens the native training detail instead of a web page.
		TaskSession.row(list, 1).performClick();
		Intent training = TaskSession.nextStarted();
		assertEquals(OfflineTrainingDetailActivity.class.getName(), training.getComponent().getClassName());
	}
}
