package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * Job 10: a video knowledge item opens its player page, hands the player its file and, off Wi-Fi, waits for the
 * go-ahead; it reports its learning record, moves on to the next item and asks an idle learner whether they are there.
 * ExoPlayer has no decoder here, so the tests deliver the player's own callbacks to the screen as ExoPlayer would.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaKnowledgeTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	private static final String REPORT = "/heduapi/app_api/v1.0/course_kld/report_learning_record";

	@Test
	public void aVideoItemOpensItsPlayerPageAndLoadsItsDetail() throws Exception {
		Session.login();
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 201, 1);
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		StandInServer.Request detail = Session.latest("/heduapi/app_api/v1.0/course_kld/get_course_kld_detail");
		assertTrue(detail.query.contains("objectType=7"));
		assertTrue(detail.query.contains("objectId=201"));
		StandInServer.Request comments = Session.latest("/comment/api/getobjectcomments");
		assertTrue(comments.query.contains("objectid=201"));
		// The speed, resolution and full-screen controls live in the PlayerView's controller.
		assertNotNull(media.findViewById(R.id.video_player).findViewById(R.id.tv_speed));
		assertNotNull(media.findViewById(R.id.video_player).findViewById(R.id.exo_progress));
	}

	@Test
	public void onMobileDataTheVideoWaitsForTheUsersGoAhead() throws Exception {
		Session.login();
		Backend.reply("/media/201.mp4", "not a video");
		Backend.replyJson("/heduapi/app_api/v1.0/course_kld/get_course_kld_detail", "{\"resultCode\":0,\"data\":{\"baseInfo\":"
				+ "{\"id\":201,\"name\":\"项目是什么\",\"type\":7,\"resourceType\":1,\"isFee\":0,\"creditHours\":10,\"mediaInfoList\":"
				+ "[{\"fileId\":81,\"definition\":21,\"url\":\"" + Session.server.baseUrl() + "/media/201.mp4\"}]},\"controlInfo\":{}}}");
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 201, 1);
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		Player player = ((PlayerView) media.findViewById(R.id.video_player)).getPlayer();
		// The player is handed the stand-in's file.
		assertNotNull(Session.server.awaitRequest("/media/201.mp4", 5000));

		ConnectivityManager network = (ConnectivityManager) media.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		media.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		View notWifi = media.findViewById(R.id.ll_not_wifi);
		Session.await(() -> notWifi.getVisibility() == View.VISIBLE);
		assertEquals(media.getString(R.string.wifi_info), ((TextView) media.findViewById(R.id.tv_not_wifi)).getText().toString());
		assertFalse(player.getPlayWhenReady());

		media.findViewById(R.id.tv_continue).performClick();
		assertEquals(View.GONE, notWifi.getVisibility());
		assertTrue(player.getPlayWhenReady());
	}

	@Test
	public void playbackReportsItsStartEveryThirtySecondsAndItsEndAtTheChosenSpeed() throws Exception {
		Session.login();
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 201, 1);
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		int before = reports().size();
		// ExoPlayer has no decoder here: the player's own callback says playback started.
		media.onPlayerStateChanged(true, Player.STATE_READY);
		String start = report(before);
		assertTrue(start, start.matches(".*\"kldId\\W+201\\W.*") && start.contains("\"endTime\":-1"));
		// The code's interval, 30 s: nothing before, then a progress report of 30 s learnt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		Thread.sleep(300);
		assertEquals(before + 1, reports().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(report(before + 1).contains("\"learnTime\":30,"));

		// Speed 1.25x, chosen in the player's controls, closes the segment and opens another;
		// each 30 s then counts 38 s learnt.
		media.findViewById(R.id.video_player).findViewById(R.id.tv_speed).performClick();
		media.findViewById(R.id.tv_speed_3).performClick();
		assertTrue(report(before + 2).matches(".*\"endTime\":[1-9].*"));
		assertTrue(report(before + 3).contains("\"endTime\":-1"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(report(before + 4).contains("\"learnTime\":38,"));

		// A pause closes the segment and stops the reports.
		media.onPlayerStateChanged(false, Player.STATE_READY);
		assertTrue(report(before + 5).matches(".*\"endTime\":[1-9].*"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Thread.sleep(300);
		assertEquals(before + 6, reports().size());
	}


	@Test
	public void aFinishedItemMovesOnToTheNextInItsChapterAndAnUnfinishedOneDoesNot() throws Exception {
		Session.login();
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity course = Session.open(CourseDetailsActivity.class);
		TextView start = course.findViewById(R.id.tv_start);
		Session.await(() -> start.getText().length() > 0);
		// Item 201, the first of chapter 11, is played from its course; chapter 11 (jumpFlag 0)
		// lets only a finished item move on.
		start.performClick();
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		media.onPlayerStateChanged(true, Player.STATE_READY);
		Backend.replyJson(REPORT, "{\"resultCode\":0,\"data\":{\"credit\":\"50\",\"creditHours\":10,\"creditHoursUsed\":5}}");
		int before = reports().size();
		media.onPlayerStateChanged(true, Player.STATE_ENDED);
		report(before);
		Session.await(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(media.getString(R.string.media_no_complete_tip)));
		assertEquals(media.getString(R.string.media_no_complete_tip), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Session.next());

		// The end report says the item is complete: the next item, 202 (a document), opens
		// and the player page closes.
		Backend.replyJson(REPORT, "{\"resultCode\":0,\"data\":{\"credit\":\"100\",\"creditHours\":10,\"creditHoursUsed\":5}}");
		media.onPlayerStateChanged(true, Player.STATE_ENDED);
		Intent[] next = new Intent[1];
		Session.await(() -> (next[0] = Session.next()) != null);
		assertEquals(202, ((LearningRecordUtil) next[0].getSerializableExtra("record")).getRecord().getKldId());
		assertTrue(media.isFinishing());
	}


	@Test
	public void theLastItemOfAChapterMovesOnToTheNextChaptersFirstOnceTheServerAgrees() throws Exception {
		Session.login();
		// The learner left off at 203, the last item of chapter 11; chapter 12 begins with video 204.
		String course = new String(Files.readAllBytes(Paths.get("stubs/server/data/heduapi/app_api/v1.0/course_kld/get_course_kld_detail.json")),
				StandardCharsets.UTF_8);
		Backend.replyJson(DETAIL, course.replace("\"kldSectionList\"",
				"\"playRecordInfo\":{\"courseId\":203,\"sectionId\":11,\"resourceType\":2,\"fileType\":2},\"kldSectionList\""));
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity page = Session.open(CourseDetailsActivity.class);
		TextView start = page.findViewById(R.id.tv_start);
		Session.await(() -> start.getText().length() > 0);
		start.performClick();
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		media.onPlayerStateChanged(true, Player.STATE_READY);
		Backend.replyJson(REPORT, "{\"resultCode\":0,\"data\":{\"credit\":\"100\",\"creditHours\":10,\"creditHoursUsed\":5}}");
		media.onPlayerStateChanged(true, Player.STATE_ENDED);
		// The reply to the end report, then the screen's 200 ms pause before it asks the server.
		Session.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return Session.server.requests().stream().anyMatch(r -> r.path.equals("/heduapi/api/course/autoplay"));
		});
		StandInServer.Request asked = Session.latest("/heduapi/api/course/autoplay");
		assertTrue(asked.query, asked.query.contains("kldId=203") && asked.query.contains("sectionId=11"));
		Intent[] next = new Intent[1];
		Session.await(() -> (next[0] = Session.next()) != null);
		assertEquals(CourseMediaDetailActivity.class.getName(), next[0].getComponent().getClassName());
		LearningRecordUtil record = (LearningRecordUtil) next[0].getSerializableExtra("record");
		assertEquals(204, record.getRecord().getKldId());
		assertEquals(12, record.getRecord().getSectionId());
	}

	@Test
	public void afterTheIdleIntervalThePlayerStopsAndAsksWhetherTheLearnerIsStillThere() throws Exception {
		Session.login();
		Backend.replyJson("/heduapi/app_api/v1.0/course_kld/get_course_kld_detail", "{\"resultCode\":0,\"data\":{\"baseInfo\":"
				+ "{\"id\":201,\"name\":\"项目是什么\",\"type\":7,\"resourceType\":1,\"isFee\":0,\"creditHours\":10},"
				+ "\"controlInfo\":{\"notOperatedIntervel\":1}}}");
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 201, 1);
		CourseMediaDetailActivity media = Session.open(CourseMediaDetailActivity.class);
		Player player = ((PlayerView) media.findViewById(R.id.video_player)).getPlayer();
		player.setPlayWhenReady(true);
		media.onPlayerStateChanged(true, Player.STATE_READY);
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The server's interval is one minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(prompt != before && prompt.isShowing());
		assertEquals(media.getString(R.string.still_here), ((TextView) prompt.getContentView().findViewById(R.id.tv_message)).getText().toString());
		assertFalse(player.getPlayWhenReady());

		prompt.getContentView().findViewById(R.id.tv_confirm).performClick();
		assertFalse(prompt.isShowing());
	}

	private static List<StandInServer.Request> reports() {
		List<StandInServer.Request> found = new ArrayList<>();
		for (StandInServer.Request r : Session.server.requests()) {
			if (r.path.equals(REPORT)) {
				found.add(r);
			}
		}
		return found;
	}

	/** The body of the n-th learning report, waited for up to two seconds. */
	private static String report(int n) throws InterruptedException {
		for (int i = 0; i < 100 && reports().size() <= n; i++) {
			Thread.sleep(20);
		}
		return reports().get(n).bodyText();
	}
}
