/*
 * Checks the task tab of the main screen. TaskSession opens the main pager on the tab titled "学习"
 * after login, and the first-run guide is dismissed. The lists then load from LIST with listFlag=0
 * and the tab titles show their counts. Clicking rows and shortcuts starts the exam, survey, exam
 * centre, survey centre and evaluation screens. list() moves the pager to a page and finds that
 * page's list by position.
 */
package com.zalmevik.hiclass.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ExamAllActivity;
import com.zalmevik.hiclass.activity.ExamWebViewActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.QuestionCenterActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** The task centre tab: its lists from the server, the rows and shortcuts it opens, the first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class TaskCentreTest {
	/**
	 * The task list endpoint. The test waits for a request to it with listFlag=0.
	 */
	private static final String LIST = "/1.0/app/train/taskCenter/list";
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/** The list on the given page of the tab's pager. */
	private static RecyclerView list(MainViewPagerActivity main, int page) {
		ViewPager pager = main.findViewById(R.id.vp_content);
		pager.setCurrentItem(page, false);
		// Lets the page switch and its layout settle before the children's positions are read.
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == page * pager.getWidth()) {
				return child.findViewById(R.id.rv_content);
			}
		}
		return null;
	}

	@Test
	public void theTaskTabListsTasksOpensThemAndItsShortcuts() throws Exception {
		StandInServer server = TaskSession.server();
		MainViewPagerActivity main = TaskSession.mainOnTab(TaskSession.login(), "学习");
		// The first-run guide covers the tab until "got it".
		View guide = main.findViewById(R.id.view_entrance_task_center);
		assertEquals(View.VISIBLE, guide.getVisibility());
		// "Got it" hides the guide at once.
		main.findViewById(R.id.tv_entrance_task_center).performClick();
		assertEquals(View.GONE, guide.getVisibility());

		TaskSession.await(() -> server.requests().stream().anyMatch(r -> r.path.equals(LIST) && r.query.contains("listFlag=0")));
		// The wait may end without the request arriving, so the condition is asserted again.
		assertTrue(server.requests().stream().anyMatch(r -> r.path.equals(LIST) && r.query.contains("listFlag=0")));
		SlidingTabLayout tabs = main.findViewById(R.id.stl_content);
		// Titles end in "(1)" only once counts arrive.
		TaskSession.await(() -> tabs.getTitleView(0).getText().toString().endsWith("(1)"));
		assertEquals("Ongoing(1)", tabs.getTitleView(0).getText().toString());
		assertEquals("Upcoming(1)", tabs.getTitleView(1).getText().toString());

		RecyclerView going = list(main, 0);
		TextView title = TaskSession.row(going, 0).findViewById(R.id.tv_title);
		assertEquals("Safety exam", title.getText().toString());
		TaskSession.row(going, 0).performClick();
		Intent exam = TaskSession.nextStarted();
		assertEquals(ExamWebViewActivity.class.getName(), exam.getComponent().getClassName());
		// The exam row carries examId 501 into the exam page URL.
		assertTrue(exam.getStringExtra("KEY_URL").contains("examId=501&"));

		RecyclerView todo = list(main, 1);
		TaskSession.row(todo, 0).performClick();
		Intent quiz = TaskSession.nextStarted();
		assertEquals(WebViewActivity.class.getName(), quiz.getComponent().getClassName());
		// The upcoming row is a survey, which opens as H5 with questionActionId 601.
		assertTrue(quiz.getStringExtra("KEY_URL").endsWith("#/questionnaire?questionActionId=601"));

		RecyclerView shortcuts = main.findViewById(R.id.rv_horizontal);
		TaskSession.row(shortcuts, 0).performClick();
		// Shortcut 0 is the exam centre.
		assertEquals(ExamAllActivity.class.getName(), TaskSession.nextStarted().getComponent().getClassName());
		// Shortcut 3 is the survey centre.
		TaskSession.row(shortcuts, 3).performClick();
		assertEquals(QuestionCenterActivity.class.getName(), TaskSession.nextStarted().getComponent().getClassName());
		// The evaluation shortcut opens the H5 evaluation centre.
		TaskSession.row(shortcuts, 5).performClick();
		Intent evaluation = TaskSession.nextStarted();
		assertEquals(WebViewActivity.class.getName(), evaluation.getComponent().getClassName());
		assertTrue(evaluation.getStringExtra("KEY_URL").endsWith("/mweb/index.html#/evaluation-center"));
	}
}
