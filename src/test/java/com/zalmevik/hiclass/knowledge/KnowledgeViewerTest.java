package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.CourseWebViewActivity;
import com.zalmevik.hiclass.fragment.CourseImageDetailFragment;
import com.zalmevik.hiclass.fragment.CoursePayInfoDetailFragment;
import com.zalmevik.hiclass.fragment.CourseWebDetailFragment;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 11: document and web knowledge open their viewers, or the pay page without a right. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeViewerTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	private static boolean shows(FragmentActivity activity, Class<? extends Fragment> type) throws Exception {
		Session.await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
		return activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
	}

	@Test
	public void documentAndWebItemsOpenTheirViewers() throws Exception {
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		assertTrue(shows(Session.open(CourseImageDetailActivity.class), CourseImageDetailFragment.class));
		assertTrue(Session.latest(DETAIL).query.contains("objectId=202"));
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 205, 5);
		assertTrue(shows(Session.open(CourseWebViewActivity.class), CourseWebDetailFragment.class));
	}

	@Test
	public void aPaidItemWithoutARightShowsThePayPage() throws Exception {
		Backend.replyJson(DETAIL, "{\"resultCode\":0,\"data\":{\"baseInfo\":{\"id\":202,\"name\":\"安全规范手册\","
				+ "\"type\":7,\"resourceType\":3,\"isFee\":1,\"price\":1990,\"rightType\":4}}}");
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		assertTrue(shows(Session.open(CourseImageDetailActivity.class), CoursePayInfoDetailFragment.class));
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 6);
		assertTrue(shows(Session.open(CourseWebViewActivity.class), CoursePayInfoDetailFragment.class));
	}
}
