/*
 * Logs in to the Mine tab through MineSession.mine, opens the comment or collection screen from
 * its row, and waits until a pager page's list shows a known word. It then deletes rows, either
 * through the row's delete popup or through the edit bar's batch delete. Each test checks the
 * request sent, by path and by the ids in its query or body, and the rows left, read as text by
 * MineSession.rows. The zh qualifier makes the screens show the Chinese words the assertions
 * expect.
 */
package com.zalmevik.hiclass.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My comments and my collections: both tabs of each, a single delete and a batch delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class MineListsTest {
	/**
	 * Path the course-comment delete goes to. The refusal test also overrides this path's reply.
	 */
	private static final String COMMENT_OP = "/comment/api/commentop";
	private StandInServer server;
	private MainViewPagerActivity mine;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		mine = MineSession.mine();
	}

	/** The list of the pager's page, once its rows have come. */
	private static RecyclerView page(FragmentActivity activity, int page, int list, String word) throws Exception {
		// A one-slot array lets the lambda hand the found list out of the wait.
		RecyclerView[] found = new RecyclerView[1];
		Backend.await(() -> {
			// The fragment's index in the manager's list is taken as its pager page. A page not
			// created yet yields null, and the wait simply tries again.
			View view = activity.getSupportFragmentManager().getFragments().size() > page
					? activity.getSupportFragmentManager().getFragments().get(page).getView() : null;
			found[0] = view == null ? null : view.findViewById(list);
			// Requires the word as well as the list, so the caller gets a list whose rows have
			// loaded, not one that is still empty.
			return found[0] != null && MineSession.rows(found[0]).contains(word);
		});
		return found[0];
	}

	/** Confirms the delete popup the row's delete icon opens. */
	private static void deleteRow(RecyclerView list, int row) {
		// Child indexes count the laid-out rows, so the list must have been laid out first, which
		// page() does through rows(). In the course list, child 0 is the course header row.
		list.getChildAt(row).findViewById(R.id.iv_delete).performClick();
		// The popup window the delete icon opened is the latest one, and its content holds the
		// confirm button.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.tv_confirm).performClick();
	}

	@Test
	public void aCourseCommentIsDeletedWithItsHeaderAndACommunityOneByItsId() throws Exception {
		FragmentActivity comments = MineSession.open(mine.findViewById(R.id.rl_my_comment));
		RecyclerView courses = page(comments, 0, R.id.rv_content, "讲得很好");
		assertTrue(MineSession.rows(courses), MineSession.rows(courses).startsWith("安全生产课|"));
		// Taken before the first delete, so both deletes in this test are looked up after it.
		int from = server.requests().size();
		deleteRow(courses, 1);
		// Deleting the only course comment leaves the no_comments row in its place.
		Backend.await(() -> MineSession.rows(courses).contains(comments.getString(R.string.no_comments)));
		StandInServer.Request op = Backend.latest(COMMENT_OP, from);
		// Query and body are joined because the parameters may travel in either.
		String sent = op.query + op.bodyText();
		assertTrue(sent, sent.contains("commentid=501") && sent.contains("optype=3") && sent.contains("typeCode=6"));

		((ViewPager) comments.findViewById(R.id.vp_content)).setCurrentItem(1);
		RecyclerView posts = page(comments, 1, R.id.rv_content, "有用");
		deleteRow(posts, 1);
		Backend.await(() -> Backend.latest("/heduzhidaoportalapi/portal/open/comment/deleteComment", from) != null);
		// A community comment is deleted by id, sent as a JSON array holding one string.
		assertTrue(Backend.latest("/heduzhidaoportalapi/portal/open/comment/deleteComment", from).bodyText().contains("\"commentIds\":[\"701\"]"));
	}

	@Test
	public void aRefusedDeleteKeepsTheComment() throws Exception {
		// The comment-op call is refused with this reply.
		Backend.replyJson(COMMENT_OP, "{\"resultCode\":1,\"errorCode\":2}");
		FragmentActivity comments = MineSession.open(mine.findViewById(R.id.rl_my_comment));
		RecyclerView courses = page(comments, 0, R.id.rv_content, "讲得很好");
		deleteRow(courses, 1);
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		// The refusal shows the system_error toast, and the comment row stays.
		assertEquals(comments.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
		assertTrue(MineSession.rows(courses).contains("讲得很好"));
	}

	@Test
	public void collectionsAreDeletedTogetherOnEitherTab() throws Exception {
		FragmentActivity collections = MineSession.open(mine.findViewById(R.id.rl_my_collection));
		RecyclerView courses = page(collections, 0, R.id.rl_content, "消防知识");
		View bar = collections.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ll_all_choices);
		// The selection bar stays hidden until edit mode is on.
		assertEquals(View.GONE, bar.getVisibility());
		TextView edit = collections.findViewById(R.id.tv_download_edit);
		// The edit button toggles edit mode. Its label becomes cancel_edit and the bar appears.
		edit.performClick();
		assertEquals(collections.getString(R.string.cancel_edit), edit.getText().toString());
		assertEquals(View.VISIBLE, bar.getVisibility());
		// Lays the list out so that getChildAt(1) below returns a row.
		MineSession.rows(courses);
		courses.getChildAt(1).findViewById(R.id.cb_download_choice).performClick();
		TextView delete = bar.findViewById(R.id.tv_all_delete);
		// delete_note is formatted with the number of ticked rows, here 1.
		assertEquals(collections.getString(R.string.delete_note, 1), delete.getText().toString());
		int from = server.requests().size();
		delete.performClick();
		Backend.await(() -> Backend.latest("/heduapi/app_api/v1.0/course_kld/delete_collections", from) != null);
		StandInServer.Request request = Backend.latest("/heduapi/app_api/v1.0/course_kld/delete_collections", from);
		// The collection ids are joined with a trailing comma, so one id gives "802,".
		assertTrue(request.bodyText(), request.bodyText().contains("\"collectionIds\":\"802,\""));
		Backend.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(collections.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
		String rows = MineSession.rows(courses);
		assertTrue(rows, rows.contains("安全生产课") && !rows.contains("消防知识"));

		// The community tab: choosing it leaves edit mode; select all, then delete.
		((View) ((SlidingTabLayout) collections.findViewById(R.id.stl_content)).getTitleView(1).getParent()).performClick();
		// Choosing the community tab leaves edit mode, so the button's label is back to edit_page.
		assertEquals(collections.getString(R.string.edit_page), edit.getText().toString());
		RecyclerView posts = page(collections, 1, R.id.rl_content, "如何备考");
		edit.performClick();
		View postBar = collections.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.ll_all_choices);
		// The batch operation button ticks every row before the delete.
		postBar.findViewById(R.id.tv_batch_operation).performClick();
		postBar.findViewById(R.id.tv_all_delete).performClick();
		Backend.await(() -> Backend.latest("/heduzhidaoportalapi/portal/open/favorite/deleteFavorite", from) != null);
		assertTrue(Backend.latest("/heduzhidaoportalapi/portal/open/favorite/deleteFavorite", from).bodyText().contains("\"favoriteIds\":[\"901\"]"));
		Backend.await(() -> !MineSession.rows(posts).contains("如何备考"));
		// The post's date disappears with it, so no part of the deleted row is left.
		assertFalse(MineSession.rows(posts).contains("2023-11-15"));
	}
}
