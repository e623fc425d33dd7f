/*
 * Drives the detail screen of knowledge item 202, opened with kind 3, through its bottom bar:
 * liking, collecting, commenting, replying, deleting and sharing. setUp logs in, sets the detail
 * reply, jumps to the item and waits for the bar to exist, then keeps the bar's root view in page
 * so that panels outside the bar can be found too. Each test clicks views and then checks two
 * things: the requests sent to the comment and course paths, and the labels, visibility and toasts
 * that follow. The reply must be set before the jump, because the screen loads whatever detail
 * reply is in place when it opens.
 */
package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseImageDetailActivity;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 12 and 16: like, collect, comment on, reply to and share a knowledge item, from its bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeActionsTest {
	/**
	 * Package-visible so that KnowledgeExtrasTest and KnowledgeViewerTest can build variants of
	 * this same item by string replacement on ITEM. For example, they replace "\"creditHours\":10"
	 * or "\"downloadFlag\":0}", so editing those substrings breaks those tests.
	 */
	static final String DETAIL = "/heduapi/app_api/v1.0/course_kld/get_course_kld_detail";
	/**
	 * The item starts neither liked nor collected, with both flags at 0, and its id 202 matches
	 * the id passed to the jump in setUp.
	 */
	static final String ITEM = "{\"resultCode\":0,\"data\":{\"baseInfo\":{\"id\":202,\"name\":\"项目章程\",\"type\":7,"
			+ "\"resourceType\":3,\"isFee\":0,\"credit\":\"1\",\"creditHours\":10},"
			+ "\"controlInfo\":{\"likeFlag\":0,\"collectionFlag\":0,\"shareFlag\":1,\"downloadFlag\":0}}}";
	private static final String COMMENTS = "/comment/api/getobjectcomments";
	private static final String OP = "/comment/api/commentop";
	/**
	 * Root view of the opened detail screen, shared by every test through setUp.
	 */
	private View page;

	@Before
	public void setUp() throws Exception {
		Session.login();
		Backend.replyJson(DETAIL, ITEM);
		KnowledgeUtil.jumpToTypeKnowledge(Session.page, 202, 3);
		CourseImageDetailActivity activity = Session.open(CourseImageDetailActivity.class);
		// The bar only exists once the screen has loaded, so reading it before this wait would
		// give null.
		Session.await(() -> activity.findViewById(R.id.bc_control) != null);
		page = activity.findViewById(R.id.bc_control).getRootView();
	}

	/**
	 * Finds id inside the container bar and reads its text; the cast fails if that view is not a
	 * TextView.
	 */
	private String text(int bar, int id) {
		return ((TextView) page.findViewById(bar).findViewById(id)).getText().toString();
	}

	@Test
	public void aUserLikesCollectsCommentsAndReplies() throws Exception {
		page.findViewById(R.id.ll_like).performClick();
		// The like request must carry action=1, and its body must name the item id 202.
		assertTrue(Session.request("/heduapi/app_api/v1.0/course_kld/like_course_kld", "action=1").bodyText().contains("202"));
		Session.await(() -> page.getContext().getString(R.string.liked).equals(text(R.id.bc_control, R.id.tv_like)));
		assertEquals(page.getContext().getString(R.string.liked), text(R.id.bc_control, R.id.tv_like));
		page.findViewById(R.id.ll_collect).performClick();
		// Only that a collect request with action=1 was sent matters here; its body is not
		// checked.
		Session.request("/heduapi/app_api/v1.0/course_kld/collect_course_kld", "action=1");
		Session.await(() -> page.getContext().getString(R.string.collected).equals(text(R.id.bc_control, R.id.tv_collect)));
		assertEquals(page.getContext().getString(R.string.collected), text(R.id.bc_control, R.id.tv_collect));
		assertEquals(page.getContext().getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());

		// The comment list: its row, a like on it and a reply to it.
		page.findViewById(R.id.rl_comments).performClick();
		View comments = page.findViewById(R.id.cfv_comments);
		assertEquals(View.VISIBLE, comments.getVisibility());
		RecyclerView list = comments.findViewById(R.id.rv_comment);
		// Waits for exactly one row holding the expected comment, so that index 0 is safe to read
		// below.
		Session.await(() -> list.getAdapter().getItemCount() == 1 && Session.rows(list).get(0).contains("讲得很清楚"));
		// Each row reads as its fields joined by "|", with the author's name first.
		assertTrue(Session.rows(list).get(0).startsWith("王敏|"));
		list.getChildAt(0).findViewById(R.id.iv_like).performClick();
		// A like on a comment goes to the comment op path with optype=1 and the id 801 of the
		// liked comment.
		assertTrue(Session.request(OP, "optype=1").bodyText().contains("commentid=801"));
		// The row's like count field reads 3 once the like has gone through.
		Session.await(() -> Session.rows(list).get(0).contains("|3|"));
		list.getChildAt(0).findViewById(R.id.iv_reply).performClick();
		View reply = page.findViewById(R.id.crv_reply);
		assertEquals(View.VISIBLE, reply.getVisibility());
		// The reply panel shows the author of the comment being answered.
		assertEquals("王敏", ((TextView) reply.findViewById(R.id.tv_user)).getText().toString());
		((EditText) reply.findViewById(R.id.et_comment_content)).setText("同意");
		reply.findViewById(R.id.tv_post).performClick();
		// A reply uses the same path with optype=2 and also carries the parent comment id 801.
		assertTrue(Session.request(OP, "optype=2").bodyText().contains("commentid=801"));
		// The reply panel hides itself once the reply is posted.
		Session.await(() -> reply.getVisibility() == View.GONE);
		assertEquals(View.GONE, reply.getVisibility());

		// A new comment with three stars; the list reloads after it.
		page.findViewById(R.id.ll_comment).performClick();
		View post = page.findViewById(R.id.cpv_content);
		assertEquals(View.VISIBLE, post.getVisibility());
		// Post stays disabled until a comment has been entered.
		assertFalse(post.findViewById(R.id.tv_post).isEnabled());
		// The third star makes the post carry userscore=3.
		post.findViewById(R.id.iv_star_3).performClick();
		((EditText) post.findViewById(R.id.et_comment_content)).setText("很实用");
		post.findViewById(R.id.tv_post).performClick();
		String sent = Session.request("/comment/api/usercomment", "userscore=3").bodyText();
		assertTrue(sent.contains("objectid=202"));
		Session.await(() -> post.getVisibility() == View.GONE);
		assertEquals(page.getContext().getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
		// After the post the list reloads, and the bar's comment count reads "1".
		assertEquals("1", text(R.id.bc_control, R.id.tv_comments_count));
	}

	@Test
	public void theMoreMenuSharesTheItemsLinkThroughWeChatOnlyWhenItIsThere() throws Exception {
		page.findViewById(R.id.ll_more).performClick();
		// With no share app on the device, the share row stays hidden even though the item's
		// shareFlag is 1.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_share_function).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();

		// WeChat is a host app: the device has it here.
		ShadowPackageManager apps = shadowOf(page.getContext().getPackageManager());
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		// The share row only appears once the package manager knows this package and an activity
		// of it that accepts a plain-text ACTION_SEND in the DEFAULT category.
		apps.installPackage(weChat);
		ComponentName shareUi = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		apps.addActivityIfNotPresent(shareUi);
		apps.addIntentFilterForActivity(shareUi, send);
		page.findViewById(R.id.ll_more).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, more.findViewById(R.id.rl_share_function).getVisibility());
		more.findViewById(R.id.iv_share_function).performClick();
		// The started intent wraps the real share intent under EXTRA_INTENT, and that inner intent
		// targets the registered share activity.
		Intent share = Session.next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(shareUi, share.getComponent());
		// The shared link carries objectType=7, matching the item's type, objectId=202, and
		// kldType=3, which is the kind passed to the jump.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/mweb/index.html?type=2&objectType=7&objectId=202&kldType=3"));
		// Sharing closes the menu dialog.
		assertFalse(more.isShowing());
	}

	@Test
	public void aRefusedLikeIsUndoneAndOwnCommentsCanBeDeletedAndAllRepliesRead() throws Exception {
		// resultCode 1 makes the like request fail.
		Backend.replyJson("/heduapi/app_api/v1.0/course_kld/like_course_kld", "{\"resultCode\":1,\"errorCode\":500}");
		page.findViewById(R.id.ll_like).performClick();
		Session.await(() -> page.getContext().getString(R.string.like_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(page.getContext().getString(R.string.like_fail), ShadowToast.getTextOfLatestToast());
		// After the failure, the like label goes back to its unliked text.
		assertEquals(page.getContext().getString(R.string.like), text(R.id.bc_control, R.id.tv_like));

		// The user's own comment (customer 7388629) with four replies, three of them shown.
		String reply = "{\"commentid\":%d,\"comment\":\"回复%d\",\"userId\":8,\"username\":\"赵磊\"}";
		// The comment's userId 7388629 belongs to the logged-in user, so the comment counts as the
		// user's own. Its replies report totalnum 4 but list only three.
		Backend.replyJson(COMMENTS, "{\"resultCode\":0,\"totalnum\":1,\"commentlists\":[{\"commentid\":802,\"comment\":\"我的看法\","
				+ "\"userId\":7388629,\"username\":\"我\",\"commentReplys\":{\"totalnum\":4,\"commentlists\":["
				+ String.format(reply, 811, 1) + "," + String.format(reply, 812, 2) + "," + String.format(reply, 813, 3) + "]}}]}");
		page.findViewById(R.id.rl_comments).performClick();
		RecyclerView list = page.findViewById(R.id.cfv_comments).findViewById(R.id.rv_comment);
		Session.await(() -> Session.rows(list).get(0).contains("我的看法"));
		View row = list.getChildAt(0);
		// The delete control is shown on this row.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_delete).getVisibility());
		TextView all = row.findViewById(R.id.tv_view_all_replay);
		// The view-all label is built from totalnum, 4, not from the three replies that are
		// listed.
		assertEquals(page.getContext().getString(R.string.view_all_counts, 4), all.getText().toString());
		all.performClick();
		View replies = page.findViewById(R.id.crfv_replies);
		assertEquals(View.VISIBLE, replies.getVisibility());
		// Opening all replies fetches them again by the parent id 802.
		assertTrue(Session.request("/comment/api/getcommentreplys", "commentid=802") != null);
		RecyclerView replyList = replies.findViewById(R.id.rv_comment);
		// The row awaited here comes from the reply served for the replies path, not from the
		// three embedded replies.
		Session.await(() -> Session.rows(replyList).stream().anyMatch(r -> r.contains("补充一点")));
		assertTrue(Session.rows(replyList).stream().anyMatch(r -> r.contains("补充一点")));
		replies.findViewById(R.id.iv_close).performClick();

		row.findViewById(R.id.iv_delete).performClick();
		// Deleting sends optype=3 with the id of the deleted comment.
		assertTrue(Session.request(OP, "optype=3").bodyText().contains("commentid=802"));
		// The list reloads after the delete, so its first row no longer holds the deleted comment.
		Session.await(() -> !Session.rows(list).get(0).contains("我的看法"));
		assertFalse(Session.rows(list).get(0).contains("我的看法"));
	}

	@Test
	public void theStarsShownAfterAPostAreTheFiveSentNext() throws Exception {
		page.findViewById(R.id.ll_comment).performClick();
		View post = page.findViewById(R.id.cpv_content);
		post.findViewById(R.id.iv_star_2).performClick();
		((EditText) post.findViewById(R.id.et_comment_content)).setText("一般");
		post.findViewById(R.id.tv_post).performClick();
		// The second star makes the post carry userscore=2.
		Session.request("/comment/api/usercomment", "userscore=2");
		Session.await(() -> post.getVisibility() == View.GONE);
		// The rating goes back to five stars after a post; the panel shows what the next post sends.
		page.findViewById(R.id.ll_comment).performClick();
		// Reopening the panel shows the five-star rating text again, not the two stars just sent.
		assertEquals(page.getContext().getString(R.string.rate_5_star), text(R.id.cpv_content, R.id.tv_star_info));
	}
}
