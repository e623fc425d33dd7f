/*
 * Drives the exam centre and the exam page under Robolectric against the server from
 * TaskSession.server(), checking the requests the screens send, the tab counts and rows they show,
 * and the intents and dialogs they produce. Each test starts the server and logs in through
 * TaskSession before building any screen, because the centre is built with the login intent's
 * extras. Replies are set with Backend.replyJson before the screen asks for them. The exam page's
 * script bridge is called directly through openInspect, so the face-check flow is reached without
 * loading a real page.
 */
package com.zalmevik.hiclass.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import com.zalmevik.hiclass.activity.FaceRecognitionActivity;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hiclass.view.ExamSaveAvatarDialog;
import com.zalmevik.hiclass.view.FaceTipDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The exam centre, an exam's H5 page and its way to the face check before the exam. */
@RunWith(RobolectricTestRunner.class)
public class ExamCentreTest {
	/**
	 * Employee-detail path. The first test sets its reply, with a name, venderId and faceId,
	 * before logging in, so the session reads it.
	 */
	private static final String DETAIL = "/heduapi/employee/getDetail";
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	/**
	 * setup() runs the page from create through resume, so its web view and script bridge exist
	 * when it is returned.
	 */
	private static ExamWebViewActivity exam(Intent open) {
		return Robolectric.buildActivity(ExamWebViewActivity.class, open).setup().get();
	}

	@Test
	public void theCentreCountsAndListsExamsAndOpensOneThatAsksForTheFaceCheck() throws Exception {
		StandInServer server = TaskSession.server();
		Backend.replyJson(DETAIL, "{\"resultCode\":0,\"data\":{\"name\":\"Zhang\",\"venderId\":1,\"faceId\":\"face-1\"}}");
		Intent main = TaskSession.login();
		ExamAllActivity centre = Robolectric.buildActivity(ExamAllActivity.class, new Intent().putExtras(main)).setup().get();
		// A null from awaitRequest means the count request never arrived within the 2000 timeout.
		assertTrue(server.awaitRequest("/heduapi/app_api/v1.0/get_examination_count", 2000) != null);
		SlidingTabLayout tabs = centre.findViewById(R.id.stl_content);
		// Titles end in ")" only once the count reply has been applied, so reading them before
		// this would see the bare tab names.
		TaskSession.await(() -> tabs.getTitleView(0).getText().toString().endsWith(")"));
		// Statuses 0 and 1 add up in the first tab.
		assertEquals("To take(2)", tabs.getTitleView(0).getText().toString());
		// Index 3 is the fourth tab, and its count of 3 comes from the count reply.
		assertEquals("Expired(3)", tabs.getTitleView(3).getText().toString());

		ViewPager pager = centre.findViewById(R.id.vp_content);
		// Child 0 of the pager is taken as the first tab's page.
		RecyclerView list = pager.getChildAt(0).findViewById(R.id.rv_content);
		// Rows appear only after the list reply, so this waits for at least two before reading row
		// 0.
		TaskSession.await(() -> list.getAdapter().getItemCount() > 1);
		assertEquals("Safety exam", ((TextView) TaskSession.row(list, 0).findViewById(R.id.tv_title)).getText().toString());
		// A timeout of 0 expects the request to be recorded already. The first tab's list is
		// queried with examStatus=0.
		assertTrue(server.awaitRequest("/heduapi/app_api/v1.0/get_examination_list", 0).query.contains("examStatus=0"));
		TaskSession.row(list, 0).performClick();
		Intent open = TaskSession.nextStarted();
		assertEquals(ExamWebViewActivity.class.getName(), open.getComponent().getClassName());
		// The URL carries examId 501, with trainId and courseId 0, and routes to the exam summary.
		assertTrue(open.getStringExtra("KEY_URL").endsWith("/mweb/index.html?examId=501&trainId=0&courseId=0#/exam-summary"));

		// The exam page's script asks for the interactive check before the exam.
		ExamWebViewActivity page = exam(open);
		((CustomWebView) page.findViewById(R.id.customWebView)).getJavascriptFunction().openInspect(1, 1);
		// Runs the work openInspect queued on the main thread, so the started activity is recorded
		// before it is read.
		ShadowLooper.idleMainLooper();
		Intent face = shadowOf(page).getNextStartedActivity();
		assertEquals(FaceRecognitionActivity.class.getName(), face.getComponent().getClassName());
		// The scene and the objectId 501 sent to the face check match the examId in the page URL.
		assertEquals("beforeExam", face.getStringExtra("SCENECODE"));
		assertEquals(501L, face.getLongExtra("OBJECTID", 0));
	}

	@Test
	public void aRecreatedCentreStillAsksEachTabForItsOwnExams() throws Exception {
		StandInServer server = TaskSession.server();
		Intent main = TaskSession.login();
		ActivityController<ExamAllActivity> controller = Robolectric.buildActivity(ExamAllActivity.class, new Intent().putExtras(main)).setup();
		// The first list request proves the first page loaded before the centre is recreated.
		assertTrue(server.awaitRequest("/heduapi/app_api/v1.0/get_examination_list", 2000) != null);
		// As on rotation: the system rebuilds the centre and its tabs from the saved state.
		controller.recreate();
		// Requests up to this count are skipped below, so only those the recreated centre sends
		// can match.
		int from = server.requests().size();
		SlidingTabLayout tabs = controller.get().findViewById(R.id.stl_content);
		// The ongoing tab's page was built before, so it is one the system rebuilt.
		tabs.setCurrentTab(1);
		// The ongoing tab is index 1, and its list is asked for with examStatus=2.
		BooleanSupplier asked = () -> server.requests().stream().skip(from)
				.anyMatch(r -> r.path.equals("/heduapi/app_api/v1.0/get_examination_list") && r.query.contains("examStatus=2"));
		TaskSession.await(asked);
		// The wait above may end without the request arriving, so the condition is asserted again.
		assertTrue(asked.getAsBoolean());
	}

	@Test
	public void withoutAFaceOnRecordTheExamAsksToSaveItThenShowsTheTip() throws Exception {
		TaskSession.server();
		TaskSession.login();
		// A blank URL is enough here because the check is started through the script bridge, not
		// by the page.
		ExamWebViewActivity page = exam(new Intent().putExtra("KEY_URL", "about:blank").putExtra("OBJECTID", 502L));
		((CustomWebView) page.findViewById(R.id.customWebView)).getJavascriptFunction().openInspect(1, 1, 1);
		ShadowLooper.idleMainLooper();
		Dialog save = ShadowDialog.getLatestDialog();
		assertTrue(save instanceof ExamSaveAvatarDialog && save.isShowing());
		// Looks for the save-avatar tip text anywhere in the dialog's view tree.
		assertTrue(Backend.find(save.getWindow().getDecorView(), page.getString(R.string.save_avatar_tip), true) != null);
		assertEquals(page.getString(R.string.save_avatar_agree), ((TextView) save.findViewById(R.id.button_agree)).getText().toString());
		assertEquals(page.getString(R.string.save_avatar_disagree), ((TextView) save.findViewById(R.id.button_disagree)).getText().toString());
		// Agreeing leads to the face tip dialog instead of the camera screen.
		save.findViewById(R.id.button_agree).performClick();
		ShadowLooper.idleMainLooper();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof FaceTipDialog && tip.isShowing());
		assertTrue(Backend.find(tip.getWindow().getDecorView(), page.getString(R.string.face_tip_no_face), true) != null);
		// With no face on record the flow stops at the tip, so no activity is started.
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}
}
