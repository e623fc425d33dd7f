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
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Job 10: a video knowledge item opens its player page, hands the player its file and, off Wi-Fi, waits for the go-ahead. */
@RunWith(RobolectricTestRunner.class)
public class MediaKnowledgeTest {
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
