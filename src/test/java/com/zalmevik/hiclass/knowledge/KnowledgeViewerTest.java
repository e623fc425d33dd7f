/*
 * Checks which viewer a knowledge item opens. jumpToTypeKnowledge with kind 3 leads to
 * CourseImageDetailActivity, and kinds 5 and 6 lead to CourseWebViewActivity. The fragment shown
 * depends on the detail reply: a paid item without a right gets the pay fragment, while others get
 * the page or web fragment. One test steps the web screen's lifecycle by hand and holds the
 * request pool, so that replies arrive only after the screen is up and then again after a
 * recreate.
 */
package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.CourseWebViewActivity;
import com.zalmevik.hiclass.fragment.CourseImageDetailFragment;
import com.zalmevik.hiclass.fragment.CoursePayInfoDetailFragment;
import com.zalmevik.hiclass.fragment.CourseWebDetailFragment;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CustomWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** Job 11: document and web knowledge open their viewers (pages, SCORM), or the pay page without a right. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeViewerTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	private static final String REPORT = "/heduapi/app_api/v1.0/course_kld/report_learning_record";

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	/**
	 * The fragments are checked again after the wait, so the value returned is what the manager
	 * holds at that moment.
	 */
	private static boolean shows(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
		Session.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
	}

	@Test
	public void documentAndWebItemsOpenTheirViewers() throws Exception {
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		assertTrue(shows(Session.open(CourseImageDetailActivity.class), CourseImageDetailFragment.class));
		// The detail is fetched with objectId=202 in its query.
		assertTrue(Session.latest(DETAIL).query.contains("objectId=202"));
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 205, 5);
		assertTrue(shows(Session.open(CourseWebViewActivity.class), CourseWebDetailFragment.class));
	}

	@Test
	public void aWebItemTurnedBeforeItsKnowledgePointsCameKeepsRunning() throws Exception {
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 205, 5);
		Intent[] started = new Intent[1];
		// An array holds the intent because a lambda can only capture effectively final locals.
		Session.await(() -> (started[0] = Session.next()) != null);
		// The page comes with the detail's reply once the screen is resumed.
		ActivityController<CourseWebViewActivity> controller = Robolectric.buildActivity(CourseWebViewActivity.class, started[0]).create();
		assertNotNull(Session.latest(DETAIL));
		Thread.sleep(500);
		// The page's requests wait until it is up, so that their replies can't reach it before the turn.
		CountDownLatch network = new CountDownLatch(1);
		// Reads RequestUtil's private pool field by reflection.
		ExecutorService requests = ReflectionHelpers.getField(RequestUtil.getInstance(), "mThreadPoolExecutor");
		// Eight tasks that block on the latch are queued, holding the pool's work until countDown.
		for (int i = 0; i < 8; i++) {
			requests.execute(() -> {
				try {
					network.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		// The screen reaches resumed and visible while the requests are held.
		controller.start().resume().visible();
		ShadowLooper.idleMainLooper();
		assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(CourseWebDetailFragment.class::isInstance));
		// Releases the held tasks, so the page's requests can run and get their replies.
		network.countDown();
		assertNotNull(Session.latest("/heduapi/phonics/course_kld/learnPoints"));
		Thread.sleep(500);
		// Turned before the points came: the replies to the first page run once the rebuilt screen is up.
		controller.recreate();
		assertTrue(shows(controller.get(), CourseWebDetailFragment.class));
	}

	@Test
	public void aPaidItemWithoutARightShowsThePayPage() throws Exception {
		// isFee 1 with rightType 4 leads to the pay fragment in both viewers: kind 3 below opens
		// the image screen, and kind 6 opens the web screen.
		Backend.replyJson(DETAIL, "{\"resultCode\":0,\"data\":{\"baseInfo\":{\"id\":202,\"name\":\"安全规范手册\","
				+ "\"type\":7,\"resourceType\":3,\"isFee\":1,\"price\":1990,\"rightType\":4}}}");
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		assertTrue(shows(Session.open(CourseImageDetailActivity.class), CoursePayInfoDetailFragment.class));
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 6);
		assertTrue(shows(Session.open(CourseWebViewActivity.class), CoursePayInfoDetailFragment.class));
	}

	@Test
	public void aDocumentsPagesFollowItsSeekBarAndItsReadingIsReported() throws Exception {
		// Three media files, and a play record saved at page 1.
		Backend.replyJson(DETAIL, KnowledgeActionsTest.ITEM.replace("\"creditHours\":10", "\"creditHours\":10,\"mediaInfoList\":["
				+ "{\"fileId\":71,\"url\":\"\"},{\"fileId\":72,\"url\":\"\"},{\"fileId\":73,\"url\":\"\"}]")
				.replace("\"downloadFlag\":0}", "\"downloadFlag\":0},\"playRecordInfo\":{\"currentPageNum\":1}"));
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		CourseImageDetailActivity activity = Session.open(CourseImageDetailActivity.class);
		// The page's fragment, with its seek bar, comes with the detail's reply.
		SeekBar[] found = new SeekBar[1];
		// The bar's max equals the number of files, 3, once the fragment is bound.
		Session.await(() -> (found[0] = activity.findViewById(R.id.sb_progress)) != null && found[0].getMax() == 3);
		SeekBar bar = found[0];
		String start = Session.latest(REPORT).bodyText();
		// The first report names the item and its totalPage of 3.
		assertTrue(start.contains("\"kldId\":202") && start.contains("\"totalPage\":3"));
		TextView page = activity.findViewById(R.id.tv_page);
		// The saved page 1 counts from 0: the second page is the one shown again.
		assertEquals("2/3", page.getText().toString());
		// At progress 3 the label reads "3/3" and next is disabled. At progress 0 it reads "1/3",
		// previous is disabled and next is enabled.
		bar.setProgress(3);
		assertEquals("3/3", page.getText().toString());
		assertFalse(activity.findViewById(R.id.iv_next).isEnabled());
		bar.setProgress(0);
		assertEquals("1/3", page.getText().toString());
		assertFalse(activity.findViewById(R.id.iv_previous).isEnabled());
		assertTrue(activity.findViewById(R.id.iv_next).isEnabled());
	}

	@Test
	public void aScormItemPlaysItsManifestsLaunchPageInTheScormPlayer() throws Exception {
		// The default organization o1 has an item that refers to r1, so its href sco/start.html is
		// the launch page, not r0's intro.html.
		Backend.reply("/scorm/205/imsmanifest.xml", "<manifest><organizations default=\"o1\"><organization identifier=\"o1\">"
				+ "<item identifierref=\"r1\"/></organization></organizations><resources>"
				+ "<resource identifier=\"r0\" href=\"intro.html\"/><resource identifier=\"r1\" href=\"sco/start.html\"/></resources></manifest>");
		String manifest = Session.server.baseUrl() + "/scorm/205/imsmanifest.xml";
		Backend.replyJson(DETAIL, "{\"resultCode\":0,\"data\":{\"baseInfo\":{\"id\":205,\"name\":\"沟通演练\",\"type\":7,"
				+ "\"resourceType\":5,\"isFee\":0,\"playUrl\":\"" + manifest + "\"},\"controlInfo\":{\"shareFlag\":0}}}");
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 205, 5);
		CourseWebViewActivity activity = Session.open(CourseWebViewActivity.class);
		// The page's fragment, and with it the web view, comes once the detail has loaded.
		CustomWebView[] found = new CustomWebView[1];
		Session.await(() -> (found[0] = activity.findViewById(R.id.customWebView)) != null && found[0].getUrl() != null);
		CustomWebView web = found[0];
		assertNotNull(web);
		// The launch URL is the manifest's folder plus r1's href, URL-encoded in UTF-8 and passed
		// to the player as scormUrl.
		String launch = URLEncoder.encode(Session.server.baseUrl() + "/scorm/205/sco/start.html", "UTF-8");
		assertTrue(web.getUrl(), web.getUrl().contains("/HEDUWeb/scorm-player/index.html?scormUrl=" + launch + "&request="));
		// The player URL also names reportLearningRecord.
		assertTrue(web.getUrl().contains("reportLearningRecord"));
	}
}
