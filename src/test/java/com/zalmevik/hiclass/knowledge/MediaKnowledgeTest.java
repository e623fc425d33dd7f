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

import standin.StandInServer;

/** Job 10: a video knowledge item opens its player page, hands the player its file and, off Wi-Fi, waits for the go-ahead. */
@RunWith(RobolectricTestRunner.class)
public class MediaKnowledgeTest {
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
}
