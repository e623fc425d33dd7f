/*
 * Tests batch downloads against the shared Backend server. The course detail reply lists course
 * 601 with one section of two pages, 611 and 612, each pointing at /media/page1.png on the server.
 * downloadTheCourse chooses the whole section in CoursesDownloadDialog, confirms the mobile-data
 * dialog and waits for both downloads. The tests then open My downloads or the course's download
 * page to check its listing, row reuse in the dialog's adapter, and batch delete, which removes
 * tasks only after the confirm button.
 */
package com.zalmevik.hiclass.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.CoursesDownloadActivity;
import com.zalmevik.hiclass.activity.MyDownloadActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.view.CoursesDownloadDialog;
import com.zalmevik.hiclass.view.DownloadTaskDeleteDialog;
import com.zalmevik.hiclass.view.OrderDownloadDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Batch downloads: a course's download dialog, and My downloads' course page, edit and batch delete. */
@RunWith(RobolectricTestRunner.class)
public class BatchDownloadTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		OfflineDownloadTest.readyForDownloads();
		// Template for one page: the first %d is the page id, %s its name and the second %d its
		// fileId.
		String page = "{\"id\":%d,\"type\":7,\"name\":\"%s\",\"resourceType\":0,\"isFee\":0,\"rightType\":1,"
				+ "\"mediaInfoList\":[{\"fileId\":%d,\"size\":74,\"suffixName\":\".png\",\"url\":\"" + server.baseUrl() + "/media/page1.png\"}]}";
		// Course 601's detail lists one section whose courseList holds pages 611 and 612, built
		// from the template.
		Backend.replyJson(DETAIL, "{\"resultCode\":0,\"data\":{\"baseInfo\":{\"id\":601,\"type\":6,\"name\":\"安全课程\",\"resourceType\":0,"
				+ "\"isFee\":0,\"rightType\":1},\"controlInfo\":{\"downloadFlag\":1,\"shareFlag\":0},\"kldSectionList\":[{\"id\":1,\"name\":\"第一章\",\"courseList\":["
				+ "{\"courseInfo\":" + String.format(page, 611, "第一节", 1) + "},{\"courseInfo\":" + String.format(page, 612, "第二节", 2) + "}]}]}}");
		// Logs in from a fresh Activity. The returned Intent is not needed.
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Downloads the course's whole first section through the course's download dialog. */
	private CoursesDownloadDialog downloadTheCourse() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric records the start, and the recorded Intent builds CourseDetailsActivity
		// next.
		KnowledgeUtil.jumpToTypeCourse(from, 601);
		CourseDetailsActivity page = Robolectric.buildActivity(CourseDetailsActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// ll_more is only present and shown after the detail loads, so the test waits for both.
		Backend.await(() -> page.findViewById(R.id.ll_more) != null && page.findViewById(R.id.ll_more).isShown());
		page.findViewById(R.id.ll_more).performClick();
		// Idles the main looper so the dialog opened by the click is showing before
		// getLatestDialog reads it.
		ShadowLooper.idleMainLooper();
		ShadowDialog.getLatestDialog().findViewById(R.id.fl_download_action).performClick();
		ShadowLooper.idleMainLooper();
		CoursesDownloadDialog batch = (CoursesDownloadDialog) ShadowDialog.getLatestDialog();
		assertEquals("安全课程", ((TextView) batch.findViewById(R.id.tv_dialog_subtitle)).getText().toString());
		ExpandableListView list = batch.findViewById(R.id.el_list_view);
		// populateItems lays out rows so getChildAt returns views. It runs again after expandGroup
		// to pick up the child rows.
		shadowOf(list).populateItems();
		// Choosing the section's checkbox chooses every page in it.
		list.getChildAt(0).findViewById(R.id.iv_chapter_choose).performClick();
		list.expandGroup(0);
		shadowOf(list).populateItems();
		// Row 0 is the section header and rows 1 and 2 are its pages, so index 2 is the second
		// page.
		assertEquals("第二节", ((TextView) list.getChildAt(2).findViewById(R.id.tv_download_title)).getText().toString());
		batch.findViewById(R.id.btn_confirm_download).performClick();
		ShadowLooper.idleMainLooper();
		// On mobile data the user confirms the batch.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof OrderDownloadDialog);
		confirm.findViewById(R.id.tv_dlg_confirm).performClick();
		// await gives up after about 5 s without failing, so an unfinished download shows up in
		// the later asserts.
		Backend.await(() -> DownloadVideoUtil.isDownloadFinishByKnowledgeId(611) && DownloadVideoUtil.isDownloadFinishByKnowledgeId(612));
		return batch;
	}

	private static void tap(View view) {
		// Sends a raw down and up pair at (5,5) so the view's own onTouchEvent decides the
		// outcome, as a finger tap would, rather than performClick.
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aCourseDownloadsTheChosenSectionAndOpensFromMyDownloads() throws Exception {
		// The batch dialog closes once the download is confirmed.
		assertTrue(!downloadTheCourse().isShowing());
		MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ListView rows = mine.findViewById(R.id.lv_download_list);
		shadowOf(rows).populateItems();
		// Both pages belong to one course, so My downloads shows a single row.
		assertEquals(1, rows.getAdapter().getCount());
		tap(rows.getChildAt(0).findViewById(R.id.sl_delete_item));
		Intent open = shadowOf(mine).getNextStartedActivity();
		CoursesDownloadActivity course = Robolectric.buildActivity(CoursesDownloadActivity.class, open).setup().get();
		assertEquals("安全课程", ((TextView) course.findViewById(R.id.tv_page_title)).getText().toString());
		// The course page lists both downloaded pages.
		assertEquals(2, ((ListView) course.findViewById(R.id.lv_download_list)).getAdapter().getCount());
	}

	@Test
	public void theDownloadDialogsRowReusedForACourseNotDownloadedDropsTheDownloadedIcon() throws Exception {
		ExpandableListView list = downloadTheCourse().findViewById(R.id.el_list_view);
		// Builds the row for page 611, which is downloaded, then reuses it for 612 after its task
		// is removed. The background must change so the reused row does not keep the downloaded
		// icon.
		View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		Drawable downloaded = row.findViewById(R.id.iv_course_choose).getBackground();
		for (DownloadTask task : DownloadVideoUtil.getAllTask()) {
			// Each task holds its knowledge id as a string in getAppPackName, so only 612's task
			// is deleted.
			if ("612".equals(task.getAppPackName())) DownloadVideoUtil.deleteDownloadTask(task);
		}
		list.getExpandableListAdapter().getChildView(0, 1, false, row, list);
		assertTrue(downloaded != row.findViewById(R.id.iv_course_choose).getBackground());
	}

	@Test
	public void myDownloadsEditDeletesTheCheckedRowsOnlyAfterTheConfirm() throws Exception {
		downloadTheCourse();
		MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		TextView edit = mine.findViewById(R.id.tv_download_edit);
		edit.performClick();
		assertEquals(mine.getString(R.string.cancel_edit), edit.getText().toString());
		assertTrue(mine.findViewById(R.id.ll_batch_operation).isShown());
		// Nothing checked: delete asks nothing.
		Dialog before = ShadowDialog.getLatestDialog();
		mine.findViewById(R.id.tv_batch_delete).performClick();
		assertTrue(before == ShadowDialog.getLatestDialog());
		ListView rows = mine.findViewById(R.id.lv_download_list);
		shadowOf(rows).populateItems();
		rows.getChildAt(0).findViewById(R.id.cb_download_choice).performClick();
		TextView delete = mine.findViewById(R.id.tv_batch_delete);
		// The delete label counts the checked rows, here 1.
		assertEquals(mine.getString(R.string.delete_note, 1), delete.getText().toString());
		delete.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof DownloadTaskDeleteDialog);
		// The task is still present while the confirm dialog waits.
		assertTrue(DownloadVideoUtil.checkDownloadTaskExists(611));
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertEquals(0, rows.getAdapter().getCount());
		assertTrue(mine.findViewById(R.id.ll_download_empty).isShown());
		// The one row covered both pages, so both tasks are gone.
		assertTrue(!DownloadVideoUtil.checkDownloadTaskExists(611) && !DownloadVideoUtil.checkDownloadTaskExists(612));
	}

	@Test
	public void theCoursePageDeletesAllItsChosenKnowledge() throws Exception {
		downloadTheCourse();
		// The course page is opened by course id 601, passed as a long extra.
		Intent open = new Intent().putExtra(CoursesDownloadActivity.COURSE_KNOWLEDGE_LIST, 601L);
		CoursesDownloadActivity course = Robolectric.buildActivity(CoursesDownloadActivity.class, open).setup().get();
		course.findViewById(R.id.tv_download_edit).performClick();
		TextView all = course.findViewById(R.id.tv_all_choice);
		// Choosing all flips the label to its cancel-all text.
		all.performClick();
		assertEquals(course.getString(R.string.cancel_all_chose), all.getText().toString());
		course.findViewById(R.id.tv_batch_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(0, ((ListView) course.findViewById(R.id.lv_download_list)).getAdapter().getCount());
		assertTrue(course.findViewById(R.id.ll_download_empty).isShown());
		// Deleting every chosen page leaves no task at all.
		assertTrue(DownloadVideoUtil.getAllTask().isEmpty());
	}
}
