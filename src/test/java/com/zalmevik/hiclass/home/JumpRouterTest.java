/*
 * Drives UtilTools.jumpPageFromHome from a plain logged-in Activity and reads the started screen
 * off the application shadow, pinning which screen each type code, with its childType, pageId and
 * taskId, opens. The tests cover native screens, web pages with their URL extras, screens outside
 * the main tabs, types that start nothing, and the read report posted for a message whose page
 * cannot open.
 */
package com.zalmevik.hiclass.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.util.UtilTools;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** UtilTools.jumpPageFromHome, as the home, the message lists and the push entry call it. */
@RunWith(RobolectricTestRunner.class)
public class JumpRouterTest {
	/**
	 * Package prefix of the expected activity class names.
	 */
	private static final String PKG = "com.zalmevik.hiclass.activity.";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();
	/**
	 * Logged-in Activity every jump starts from.
	 */
	private Activity page;

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		page = Robolectric.buildActivity(Activity.class).setup().get();
		Backend.logIn(page);
		server.requests().clear();
	}

	/** Jumps with (type, childType, pageId, jumpUrl, taskId) and answers the screen started, or null. */
	private Intent jump(String type, String childType, String pageId, String jumpUrl, String taskId) {
		// Title "标题" and -1 are fixed; the empty string after jumpUrl is the slot that, in the
		// last test, carries message id 777.
		UtilTools.jumpPageFromHome(page, type, childType, pageId, jumpUrl, "", "标题", "", taskId, -1);
		// Popping the next started intent means each call sees only its own jump, or null when it
		// opened nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Fails with the type in the message, so a wrong row in the tables below is easy to spot.
	 */
	private void assertOpens(String screen, String type, String childType, String pageId, String taskId) {
		Intent started = jump(type, childType, pageId, null, taskId);
		assertNotNull("type " + type, started);
		assertEquals("type " + type, screen, started.getComponent().getClassName());
	}

	@Test
	public void nativeTypesOpenTheirScreens() {
		assertOpens(PKG + "JobDetialsActivity", "0", "", "11", null);
		assertOpens(PKG + "CertDetailActivity", "3", "", "11", null);
		assertOpens(PKG + "CourseDetailsActivity", "6", "", "11", null);
		// Type 8 opens the offline training screen when a taskId is given; the web-page test sends
		// 8 with pageId "11" and no taskId and gets a web view.
		assertOpens(PKG + "OfflineTrainingDetailActivity", "8", "", "11", "5");
		assertOpens(PKG + "TrainingDetailActivity", "12", "", "11", null);
		// Type 122 chooses by childType: "1" gives the training schedule, "0" the offline detail;
		// type 123 gives the mixed schedule for "classic" and the breakthrough screen for "".
		assertOpens(PKG + "TrainingScheduleActivity", "122", "1", "11", "5");
		assertOpens(PKG + "OfflineTrainingDetailActivity", "122", "0", "11", "5");
		assertOpens(PKG + "TrainingMixScheduleActivity", "123", "classic", "11", "5");
		assertOpens(PKG + "BreakthroughActivity", "123", "", "11", "5");
		assertOpens(PKG + "HomeworkListActivity", "100", "", "11", "5");
		assertOpens(PKG + "InstructorDetailsActivity", "14", "", "11", null);
		assertOpens(PKG + "ProfSeqDetailActivity", "36", "", "11", null);
		assertOpens(PKG + "ExamAllActivity", "1003", "", "", null);
		assertOpens(PKG + "TrainingAllActivity", "1004", "", "", null);
		assertOpens(PKG + "QuestionCenterActivity", "1005", "", "", null);
		assertOpens(PKG + "ApplyCenterActivity", "1006", "", "", null);
		assertOpens(PKG + "MyPointsActivity", "1015", "", "", null);
		assertOpens(PKG + "KnowledgeCategoryActivity", "1016", "", "9", null);
		// These four types all open the knowledge list, with pageId handed on as the objectId
		// string, e.g. "9".
		for (String type : new String[] {"5", "15", "1007", "1009"}) {
			Intent started = jump(type, "", "9", null, null);
			assertEquals(PKG + "KnowledgeActivity", started.getComponent().getClassName());
			assertEquals("9", started.getStringExtra("objectId"));
		}
	}

	@Test
	public void pageTypesOpenTheirWebPages() {
		// Each case is {type, pageId, expected KEY_URL}; a null URL means the screen is checked
		// but not its URL.
		String[][] cases = {{"31", "", "https://h5.example/a"}, {"33", "", "https://h5.example/b"},
				{"13", "11", "https://h5.example/exam"}, {"1008", "11", "https://h5.example/exam"},
				{"8", "11", null}, {"17", "11", null}, {"34", "11", null}, {"34", "", null}, {"130", "11", null},
				{"1013", "", null}, {"32", "", "https://h5.example/c"}};
		for (String[] c : cases) {
			Intent started = jump(c[0], "", c[1], c[2], null);
			assertNotNull("type " + c[0], started);
			assertEquals("type " + c[0], PKG + "WebViewActivity", started.getComponent().getClassName());
			if (c[2] != null) {
				assertEquals(c[2], started.getStringExtra("KEY_URL"));
			}
		}
		// Type 4 opens the exam web view instead, with pageId "11" parsed into the long extra 11.
		Intent exam = jump("4", "", "11", "https://h5.example/exam", null);
		assertEquals(PKG + "ExamWebViewActivity", exam.getComponent().getClassName());
		assertEquals(11L, exam.getLongExtra("OBJECTID", 0));
	}

	@Test
	public void tabTypesOutsideTheMainScreenOpenTheirOwnScreens() {
		assertOpens(PKG + "LiveCenterActivity", "1012", "", "", null);
		assertOpens(PKG + "CompetitionCenterActivity", "1014", "", "", null);
		assertOpens(PKG + "CommunityActivity", "32", "", "", null);
		assertOpens(PKG + "SingleFragmentActivity", "35", "", "", null);
		assertOpens(PKG + "SingleFragmentActivity", "1002", "", "", null);
		// No jump: the video conference and unknown types.
		assertNull(jump("1001", "", "", null, null));
		assertNull(jump("9999", "", "", null, null));
	}

	@Test
	public void aMessageIsMarkedReadEvenWhenItsPageCannotOpen() throws Exception {
		// Type 0 with pageId "not-a-number" starts no screen, yet message 777 passed here must
		// still be reported read.
		UtilTools.jumpPageFromHome(page, "0", "", "not-a-number", null, "777", "", "", null, -1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// The read report is sent in the background, so the test waits for a body naming message
		// 777 before inspecting it.
		Backend.await(() -> server.requests().stream().anyMatch(r -> r.bodyText().contains("messageIds=777")));
		StandInServer.Request read = server.requests().stream().filter(r -> r.bodyText().contains("messageIds=777"))
				.findFirst().get();
		// The mark-read goes to manage_message with messageStatus=1 and action=1 in its form body.
		assertEquals("/heduapi/app_api/v1.0/course_kld/manage_message", read.path);
		assertTrue(read.bodyText().contains("messageStatus=1"));
		assertTrue(read.bodyText().contains("action=1"));
	}
}
