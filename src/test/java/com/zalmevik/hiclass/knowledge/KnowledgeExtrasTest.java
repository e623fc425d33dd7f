/*
 * Opens item 202 with variants of the shared detail reply and checks the extras around it: the
 * satisfaction quiz, the exercise and recommendation screens, the contributor's page and the
 * update notice. open splices extra fields into KnowledgeActionsTest.ITEM, notes how many requests
 * the server has seen so far, jumps, and waits for a comments request made after that point, which
 * marks the screen as loaded. Dialogs are reached through ShadowDialog.getLatestDialog, so which
 * dialog is newest decides what each check sees.
 */
package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ContributorKnowledgeActivity;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.activity.KnowledgeExerciseActivity;
import com.zalmevik.hiclass.activity.KnowledgeRecommendActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.view.CourseRateDialog;
import com.zalmevik.hiclass.view.KnowledgeUpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Jobs 13 and 14: the satisfaction quiz, and the exercises, recommendations, contributor and update notice. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeExtrasTest {
	/**
	 * Path to which the quiz answers are committed.
	 */
	private static final String COMMIT = "/1.0/app/train/appraise/user/commit";

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	/**
	 * baseInfo replaces "\"creditHours\":10", so it must restate creditHours to keep it. more goes
	 * just before "\"controlInfo\"", so it must end with a comma, and an empty string leaves the
	 * reply unchanged.
	 */
	private static CourseImageDetailActivity open(String baseInfo, String more) throws Exception {
		Backend.replyJson(KnowledgeActionsTest.DETAIL, KnowledgeActionsTest.ITEM.replace("\"creditHours\":10", baseInfo)
				.replace("\"controlInfo\"", more + "\"controlInfo\""));
		// Only requests after this count are searched, so a comments request from an earlier
		// opening in the same test cannot end the wait.
		int from = Session.server.requests().size();
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		CourseImageDetailActivity activity = Session.open(CourseImageDetailActivity.class);
		Session.await(() -> Backend.latest("/comment/api/getobjectcomments", from) != null);
		return activity;
	}

	@Test
	public void theQuizOpensOnceTheTimeIsMetAndSendsTheAnswers() throws Exception {
		// creditHoursUsed equals creditHours, both 10, which is the case in which the quiz opens.
		CourseImageDetailActivity activity = open("\"creditHours\":10,\"creditHoursUsed\":10", "");
		// The quiz template is fetched with kldId=202 in its query.
		assertTrue(Session.request("/1.0/app/train/appraise/temp/get", "").query.contains("kldId=202"));
		Session.await(() -> ShadowDialog.getLatestDialog() instanceof CourseRateDialog);
		Dialog quiz = ShadowDialog.getLatestDialog();
		assertTrue(quiz.isShowing());
		assertEquals("课程满意度", ((TextView) quiz.findViewById(R.id.tv_title)).getText().toString());
		RecyclerView items = quiz.findViewById(R.id.recycle_view);
		// The result is discarded; the call is kept for its effect before the rows are read
		// through getChildAt.
		Session.rows(items);

		// The rating is required: without it nothing is sent.
		quiz.findViewById(R.id.tv_submit).performClick();
		assertEquals(activity.getString(R.string.appraise_not_complete), ShadowToast.getTextOfLatestToast());
		// Searching from request 0 finds no commit at all, so the empty submit sent nothing.
		assertNull(Backend.latest(COMMIT, 0));

		((RatingBar) items.getChildAt(0).findViewById(R.id.rating_bar)).setRating(4);
		// A rating of 4 shows its label beside the bar.
		assertEquals("满意", ((TextView) items.getChildAt(0).findViewById(R.id.tv_rate)).getText().toString());
		((EditText) items.getChildAt(1).findViewById(R.id.et_content)).setText("多举例子");
		quiz.findViewById(R.id.tv_submit).performClick();
		String sent = Session.request(COMMIT, "").bodyText();
		assertTrue(sent.contains("kldId\":\"202"));
		// The answers travel as a JSON string inside the body, which is why the score appears with
		// escaped quotes.
		assertTrue(sent.contains("多举例子") && sent.contains("\\\"score\\\":4"));
		Session.await(() -> !quiz.isShowing());
		assertEquals(activity.getString(R.string.appraise_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theMoreMenuOpensExercisesAndRecommendationsAndTheIntroItsContributor() throws Exception {
		CourseImageDetailActivity activity = open("\"creditHours\":10,\"masterLecturer\":{\"customerId\":7,"
				+ "\"name\":\"李工\",\"positions\":\"高级项目经理\"}", "\"exerciseList\":[{\"exerciseId\":61}],"
				+ "\"recommendList\":[{\"courseKLDInfo\":{\"courseKLDId\":203}}],");
		activity.findViewById(R.id.ll_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		more.findViewById(R.id.iv_practice_question).performClick();
		KnowledgeExerciseActivity exercises = Session.open(KnowledgeExerciseActivity.class);
		RecyclerView list = exercises.findViewById(R.id.rv_content);
		Session.await(() -> list.getAdapter().getItemCount() == 1);
		assertTrue(Session.rows(list).get(0).startsWith("项目章程小测"));
		// The exercise list is fetched with objectId=202 in its query.
		assertTrue(Session.request("/heduapi/app_api/v1.0/course_kld/get_exercise_list", "").query.contains("objectId=202"));

		more.findViewById(R.id.iv_relevant_introduction).performClick();
		KnowledgeRecommendActivity recommended = Session.open(KnowledgeRecommendActivity.class);
		RecyclerView items = recommended.findViewById(R.id.rv_content);
		Session.await(() -> items.getAdapter().getItemCount() == 1);
		assertTrue(Session.rows(items).get(0).startsWith("干系人分析"));
		items.getChildAt(0).performClick();
		// Tapping a recommended row opens the media detail screen.
		assertEquals(CourseMediaDetailActivity.class.getName(), Session.next().getComponent().getClassName());

		activity.findViewById(R.id.ll_more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.iv_content_display).performClick();
		View info = activity.findViewById(R.id.kifsv_content);
		assertEquals(View.VISIBLE, info.getVisibility());
		// The contributor row only appears after the info panel has filled.
		Session.await(() -> info.findViewById(R.id.rl_contributor) != null);
		info.findViewById(R.id.rl_contributor).performClick();
		ContributorKnowledgeActivity contributor = Session.open(ContributorKnowledgeActivity.class);
		assertEquals("李工", ((TextView) contributor.findViewById(R.id.tv_name)).getText().toString());
		// The contributor's list is fetched by customerId 7, taken from masterLecturer.
		assertTrue(Session.request("/heduapi/app_api/v1.0/course_kld/get_course_kld_list", "").query.contains("contributor=7"));
		RecyclerView courses = contributor.findViewById(R.id.rv_content);
		Session.await(() -> courses.getAdapter().getItemCount() == 1);
		assertTrue(Session.rows(courses).get(0).contains("产品知识入门"));
	}

	@Test
	public void anUpdatedItemShowsItsNoticeUntilItIsAcknowledged() throws Exception {
		// The notice belongs to audit 5; it is shown again only for a different audit id.
		String notice = "\"creditHours\":10,\"updateNotice\":\"第3页已更新\",\"lastAuditCourseKldId\":5";
		String record = "\"playRecordInfo\":{\"currentPageNum\":0},";
		open(notice, record);
		Session.await(() -> ShadowDialog.getLatestDialog() instanceof KnowledgeUpdateDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof KnowledgeUpdateDialog && update.isShowing());
		assertEquals("第3页已更新", ((TextView) update.findViewById(R.id.dialog_tip)).getText().toString());
		update.findViewById(R.id.button_got_it).performClick();
		assertFalse(update.isShowing());

		// Clears the latest dialog, so the check below sees only dialogs from the next opening.
		ShadowDialog.reset();
		open(notice, record);
		// The same audit id 5 after "got it" shows no notice, because the acknowledgement is kept
		// between openings.
		assertFalse(ShadowDialog.getLatestDialog() instanceof KnowledgeUpdateDialog);
		// A later audit of the item shows the notice again.
		ShadowDialog.reset();
		// Only "lastAuditCourseKldId":5 contains ":5", so the replacement changes the audit id
		// alone, to 6.
		open(notice.replace(":5", ":6"), record);
		Session.await(() -> ShadowDialog.getLatestDialog() instanceof KnowledgeUpdateDialog);
		assertTrue(ShadowDialog.getLatestDialog() instanceof KnowledgeUpdateDialog);
	}
}
