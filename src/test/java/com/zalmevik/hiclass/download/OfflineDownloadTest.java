package com.zalmevik.hiclass.download;

import static com.zalmevik.hiclass.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Environment;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.CourseImageLocalActivity;
import com.zalmevik.hiclass.activity.MyDownloadActivity;
import com.zalmevik.hiclass.view.OrderDownloadDialog;
import com.zalmevik.hiclass.view.SwipeLayout;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hitv.util.HiCommonService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

/** Offline downloads: the download button, the mobile-data confirm, the hitv service and My downloads. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	private StandInServer server;
	/**
	 * The rewritten fixture JSON, kept so the second test can derive a distinct reply for each
	 * item by swapping its id and title.
	 */
	private String detail;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		readyForDownloads();
		detail = new String(Files.readAllBytes(Path.of("src/test/resources/standin/paid-image-knowledge.json")), "UTF-8")
				.replace("\"rightType\":4", "\"rightType\":1").replace("\"/media/", "\"" + server.baseUrl() + "/media/");
		Backend.replyJson(DETAIL, detail);
		// Login needs an Activity; a throwaway empty one is built and set up just for it.
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** Free space on the data volume, the storage permission, and no download service left from another Application. */
	static void readyForDownloads() throws ReflectiveOperationException {
		// Arguments are block count, free blocks and available blocks: 1 << 20 blocks in all, with
		// 1 << 19 (half) free and available to the app.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The static field is looked up by name, so renaming it makes getDeclaredField throw and
		// setUp fails before any test runs.
		java.lang.reflect.Field service = HiCommonService.class.getDeclaredField("sInstance");
		service.setAccessible(true);
		// The receiver is null because the field is static; nulling it makes the next user create
		// the service again against the current Application.
		service.set(null, null);
	}

	@Test
	public void anImageKnowledgeDownloadsAfterTheMobileDataConfirmAndOpensFromMyDownloads() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// The page is not started directly: the router records an intent on the shadow of from,
		// and the next line builds the detail activity from that intent. 501 is the fixture's
		// knowledge id, the one the second test rewrites.
		KnowledgeUtil.jumpToTypeKnowledge(from, 501, 0);
		CourseImageDetailActivity page = Robolectric.buildActivity(CourseImageDetailActivity.class,
				shadowOf(from).getNextStartedActivity()).setup().get();
		// The more button shows only once the detail reply has been applied; clicking it earlier
		// would find nothing to click.
		await(() -> page.findViewById(R.id.ll_more) != null && page.findViewById(R.id.ll_more).isShown());
		page.findViewById(R.id.ll_more).performClick();
		// Dialogs and posted work run on the main looper, so it is drained before reading the
		// latest dialog.
		ShadowLooper.idleMainLooper();
		Dialog more = ShadowDialog.getLatestDialog();
		TextView status = more.findViewById(R.id.tv_download_action);
		// The status starts as not started; checking it first proves the later completed text was
		// caused by this click.
		assertEquals(page.getString(R.string.download_unStarted), status.getText().toString());
		more.findViewById(R.id.fl_download_action).performClick();
		ShadowLooper.idleMainLooper();
		// Robolectric's network is mobile data: the user confirms the download.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof OrderDownloadDialog);
		confirm.findViewById(R.id.tv_dlg_confirm).performClick();
		// Downloads finish off the main thread; the lambda is polled until the status TextView
		// reads completed.
		await(() -> status.getText().toString().equals(page.getString(R.string.download_completed)));
		assertEquals(page.getString(R.string.download_completed), status.getText().toString());
		// A non-null request within 1000 ms proves completion was reported to the server as well
		// as shown.
		assertTrue(server.awaitRequest("/heduapi/app_api/v1.0/course_kld/report_download_record", 1000) != null);

		MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.lv_download_list);
		// A ListView built without a real layout pass has no children; populateItems creates them
		// so getChildAt(0) returns the row.
		shadowOf(list).populateItems();
		View row = list.getChildAt(0);
		assertEquals("安全生产图解", ((TextView) row.findViewById(R.id.tv_download_title)).getText().toString());
		View swipe = row.findViewById(R.id.sl_delete_item);
		// A DOWN then an UP at the same point (5, 5), 10 ms apart, is a tap on the swipe layout,
		// which opens the item rather than sliding it to reveal delete.
		swipe.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		swipe.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(CourseImageLocalActivity.class.getName(), open.getComponent().getClassName());
		// The viewer is built from the captured intent, so it reads the files the download wrote.
		CourseImageLocalActivity local = Robolectric.buildActivity(CourseImageLocalActivity.class, open).setup().get();
		// The two downloaded pages, from the files on the device.
		assertEquals("1/2", ((TextView) local.findViewById(R.id.tv_page)).getText().toString());
	}

	@Test
	public void myDownloadsBatchDeleteTakesTheCheckedRowAfterARowAboveItWasDeleted() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// Downloads ids 501, 502 and 503; each reply swaps in that id and a title such as "图解502",
		// so the three rows are told apart.
		for (long id = 501; id <= 503; id++) {
			Backend.replyJson(DETAIL, detail.replace("\"id\":501", "\"id\":" + id).replace("安全生产图解", "图解" + id));
			KnowledgeUtil.jumpToTypeKnowledge(from, id, 0);
			CourseImageDetailActivity page = Robolectric.buildActivity(CourseImageDetailActivity.class,
					shadowOf(from).getNextStartedActivity()).setup().get();
			await(() -> page.findViewById(R.id.ll_more) != null && page.findViewById(R.id.ll_more).isShown());
			page.findViewById(R.id.ll_more).performClick();
			ShadowLooper.idleMainLooper();
			ShadowDialog.getLatestDialog().findViewById(R.id.fl_download_action).performClick();
			ShadowLooper.idleMainLooper();
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_confirm).performClick();
			// The loop variable changes, so it is copied into an effectively final local the
			// lambda can capture.
			long knowledge = id;
			// Each download must finish before the next page is opened so all three rows exist
			// when My downloads loads.
			await(() -> DownloadVideoUtil.isDownloadFinishByKnowledgeId(knowledge));
		}
		MyDownloadActivity mine = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
		ListView rows = mine.findViewById(R.id.lv_download_list);
		// populateItems builds the rows and idling the looper lets the list's pending work settle
		// before rows are counted.
		shadowOf(rows).populateItems();
		ShadowLooper.idleMainLooper();
		assertEquals(3, rows.getAdapter().getCount());
		// Titles are read before any delete because rows shift afterwards; the asserts compare by
		// title, not position.
		String second = ((TextView) rows.getChildAt(1).findViewById(R.id.tv_download_title)).getText().toString();
		String third = ((TextView) rows.getChildAt(2).findViewById(R.id.tv_download_title)).getText().toString();
		// The user checks the second row, leaves edit, deletes the first row by its swipe button, then batch-deletes.
		TextView edit = mine.findViewById(R.id.tv_download_edit);
		// The order matters: edit on, check row 1, edit off, swipe-delete row 0, confirm, edit on
		// again, batch delete, confirm. The checked item becomes row 0 after the first delete, so
		// a batch delete tracking stale positions would take the wrong row.
		edit.performClick();
		rows.getChildAt(1).findViewById(R.id.cb_download_choice).performClick();
		edit.performClick();
		((SwipeLayout) rows.getChildAt(0).findViewById(R.id.sl_delete_item)).getDeleteView().performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		edit.performClick();
		mine.findViewById(R.id.tv_batch_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		shadowOf(rows).populateItems();
		ShadowLooper.idleMainLooper();
		// Of three rows, the swiped one and the checked one are gone, leaving only the third.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(third, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_download_title)).getText().toString());
		// substring(2) strips the two-character title prefix to get the id, e.g. "图解502" gives
		// 502; the task check proves the item was deleted from storage, not just hidden.
		assertTrue(second + " is still downloaded", !DownloadVideoUtil.checkDownloadTaskExists(Long.parseLong(second.substring(2))));
	}
}
