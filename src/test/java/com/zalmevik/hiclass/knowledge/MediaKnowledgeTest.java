package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Job 10: a video knowledge item opens its player page with the player's own controls. */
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
}
