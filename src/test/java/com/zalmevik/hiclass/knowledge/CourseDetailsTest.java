package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Job 9: a course's detail, its chapters with sequential unlocking and start learning. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsTest {
	private static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";

	@Before
	public void setUp() throws Exception {
		// Each test starts from a fresh login.
		Session.login();
	}

	@Test
	public void aCourseShowsItsTabsAndStartsItsFirstKnowledgeItem() throws Exception {
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity course = Session.open(CourseDetailsActivity.class);
		TextView start = course.findViewById(R.id.tv_start);
		Session.await(() -> start.getText().length() > 0);
		StandInServer.Request detail = Session.latest(DETAIL);
		// The detail request asks for objectType 6, course id 301.
		assertTrue(detail.query.contains("objectType=6"));
		assertTrue(detail.query.contains("objectId=301"));
		assertEquals(course.getString(R.string.start_learn), start.getText().toString());
		assertEquals("项目是什么", ((TextView) course.findViewById(R.id.tv_title)).getText().toString());
		ViewPager pages = course.findViewById(R.id.vp_content);
		// The four tabs are added once the detail arrives, so the count is awaited first.
		Session.await(() -> pages.getAdapter().getCount() == 4);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pages.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(pages.getAdapter().getPageTitle(i)));
		}
		assertEquals(List.of("Introduction", "Contents", "Key points", "Related"), titles);

		// Start learning opens the media screen with a LearningRecordUtil naming item 201 inside
		// course 301.
		start.performClick();
		Intent media = Session.next();
		assertEquals(CourseMediaDetailActivity.class.getName(), media.getComponent().getClassName());
		LearningRecordUtil record = (LearningRecordUtil) media.getSerializableExtra("record");
		assertEquals(201, record.getRecord().getKldId());
		assertEquals(301, record.getRecord().getCourseKLDId());
	}

	@Test
	public void chaptersUnlockInOrder() throws Exception {
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity course = Session.open(CourseDetailsActivity.class);
		// The Contents tab lists the chapters, the one to start from opened out.
		Session.await(() -> course.findViewById(R.id.rv_content) != null
				&& ((RecyclerView) course.findViewById(R.id.rv_content)).getAdapter().getItemCount() == 5);
		RecyclerView contents = course.findViewById(R.id.rv_content);
		List<String> names = new ArrayList<>();
		// Each row string is fields separated by "|"; the first field is the shown name.
		for (String row : Session.rows(contents)) {
			names.add(row.split("\\|")[0]);
		}
		// Five rows: chapter one's heading, its three items, then chapter two's heading.
		assertEquals(List.of("第一章 立项", "项目是什么", "项目章程", "干系人分析", "第二章 计划"), names);
		// The third item waits for the second; the second opens.
		contents.getChildAt(3).performClick();
		assertEquals(course.getString(R.string.learn_by_order), ShadowToast.getTextOfLatestToast());
		assertNull(Session.next());
		contents.getChildAt(2).performClick();
		LearningRecordUtil opened = (LearningRecordUtil) Session.next().getSerializableExtra("record");
		assertEquals(202, opened.getRecord().getKldId());

		List<List<Boolean>> enabled = enabledAfter(null);
		// Chapter one: one item done, so the first two are open; chapter two waits for it.
		assertEquals(List.of(List.of(true, true, false), List.of(false)), enabled);
		String detail = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
				"stubs/server/data" + DETAIL + ".json")), java.nio.charset.StandardCharsets.UTF_8);
		// Chapter one done: chapter two opens up to its own progress.
		assertEquals(List.of(List.of(true, true, true), List.of(true)),
				enabledAfter(detail.replace("\"completedTaskNum\":1", "\"completedTaskNum\":3")));
		// Without order, only the order-learn items are gated, each chapter on its own.
		assertEquals(List.of(List.of(true, true, false), List.of(true)),
				enabledAfter(detail.replace("\"sectionLearnByOrder\":true", "\"sectionLearnByOrder\":false")));
	}

	/**
	 * Optionally sets a new reply, fetches the detail for course 301 as objectType 6, waits for
	 * success, and returns each section's item enabled flags.
	 */
	private static List<List<Boolean>> enabledAfter(String reply) throws Exception {
		if (reply != null) {
			Backend.replyJson(DETAIL, reply);
		}
		// A one-element array lets the anonymous callback store the result where the lambda below
		// can see it.
		CourseDetailModel.Data[] data = new CourseDetailModel.Data[1];
		RequestUtil.getInstance().getCourseKldDetail(Session.page, -1, -1, 6, 301, -1,
				new RequestUtil.RequestCallback<CourseDetailModel.Data>() {
					@Override
					public void success(CourseDetailModel.Data result) {
						data[0] = result;
					}

					@Override
					public void fail(int code, String message) {
					}
				});
		// fail is ignored, so only a successful reply ends this wait.
		Session.await(() -> data[0] != null);
		List<List<Boolean>> out = new ArrayList<>();
		for (CourseDetailModel.KLDSection section : data[0].getKldSectionList()) {
			List<Boolean> flags = new ArrayList<>();
			for (CourseDetailModel.Course c : section.getCourseList()) {
				flags.add(c.isEnabled());
			}
			out.add(flags);
		}
		return out;
	}

	@Test
	public void aRefusedOrFailedDetailShowsTheCodesMessage() throws Exception {
		// Error 40005 comes with errorMsg "无权访问", which the no-auth panel must show.
		Backend.replyJson(DETAIL, "{\"resultCode\":1,\"errorCode\":40005,\"error\":{\"errorCode\":40005,\"errorMsg\":\"无权访问\"}}");
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity course = Session.open(CourseDetailsActivity.class);
		Session.await(() -> course.findViewById(R.id.rl_no_auth).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, course.findViewById(R.id.rl_no_auth).getVisibility());
		assertEquals("无权访问", ((TextView) course.findViewById(R.id.iv_no_auth_info)).getText().toString());
		// The panel's back button and message are inside it, shown with it and not before.
		assertTrue(course.findViewById(R.id.iv_no_auth_info).isShown());
		assertTrue(course.findViewById(R.id.iv_no_auth_back).isShown());
		assertTrue(!course.findViewById(R.id.tv_refresh).isShown());

		// A reply with errorCode 500 and no message shows the generic empty view with refresh
		// instead of the no-auth panel.
		Backend.replyJson(DETAIL, "{\"resultCode\":1,\"errorCode\":500}");
		KnowledgeUtil.jumpToTypeCourse(Session.page, 301);
		CourseDetailsActivity broken = Session.open(CourseDetailsActivity.class);
		Session.await(() -> broken.findViewById(R.id.cv_none).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, broken.findViewById(R.id.cv_none).getVisibility());
		assertTrue(broken.findViewById(R.id.tv_refresh).isShown());
		assertTrue(!broken.findViewById(R.id.iv_no_auth_back).isShown());
	}
}
