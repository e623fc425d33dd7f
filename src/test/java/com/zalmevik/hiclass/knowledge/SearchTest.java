package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseDetailsActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.SearchJiraActivity;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CustomActionBar;
import com.zalmevik.hiclass.view.TagFlowLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.function.IntSupplier;

import standin.StandInServer;

/** Job 8: search from the library, its local history and its six result tabs. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * One search must send at least two requests here and at least four to POSTS, one for each
	 * postType from 1 to 4.
	 */
	private static final String QUERY = "/heduapi/app_api/v1.0/search/query";
	private static final String POSTS = "/heduzhidaoportalapi/portal/open/searchPost";

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	/**
	 * Opens the library through the home-page jump with the arguments as given; Session.open fails
	 * unless KnowledgeActivity is what got started. The title bar's right icon then starts the
	 * search page.
	 */
	private static SearchJiraActivity openSearch() throws Exception {
		UtilTools.jumpPageFromHome(Session.page, "5", "", "10", "", "", "知识库", "", "", -1);
		KnowledgeActivity library = Session.open(KnowledgeActivity.class);
		CustomActionBar bar = library.findViewById(R.id.title_bar);
		bar.findViewById(R.id.action_bar_right_iv).performClick();
		return Session.open(SearchJiraActivity.class);
	}

	/**
	 * The search runs on the keyboard's Enter, sent as a down and then an up event, like a real
	 * key press.
	 */
	private static void search(SearchJiraActivity search, String words) {
		EditText field = search.findViewById(R.id.et_search_content);
		field.setText(words);
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Counts every request the shared server has had, not only those since login, so callers
	 * compare it against a count taken before they act.
	 */
	private static int count(String path) {
		int n = 0;
		for (StandInServer.Request r : Session.server.requests()) {
			n += r.path.equals(path) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void aSearchFillsTheTabsAndOpensAResult() throws Exception {
		SearchJiraActivity search = openSearch();
		int queries = count(QUERY);
		int posts = count(POSTS);
		search(search, "沟通");
		// Waits for the new requests only, measured from the baselines taken just before the
		// search.
		Session.await(() -> count(QUERY) >= queries + 2 && count(POSTS) >= posts + 4);
		List<String> bodies = new java.util.ArrayList<>();
		for (StandInServer.Request r : Session.server.requests()) {
			if (r.path.equals(POSTS)) {
				bodies.add(r.bodyText());
			}
		}
		for (int type = 1; type <= 4; type++) {
			String postType = "\"postType\":\"" + type + "\"";
			assertTrue(bodies.stream().anyMatch(b -> b.contains(postType) && b.contains("沟通")));
		}
		assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_result).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.ll_search_history).getVisibility());

		// The first fragment is taken to be the knowledge tab, and find returns the first
		// RecyclerView in its view tree.
		Fragment knowledge = search.getSupportFragmentManager().getFragments().get(0);
		RecyclerView list = find(knowledge.getView(), RecyclerView.class);
		List<String> rows = Session.rows(list);
		assertTrue(rows.get(0), rows.get(0).startsWith("高效沟通"));
		assertTrue(rows.get(1), rows.get(1).startsWith("沟通技巧课程"));
		// The second row is a course, so tapping it must start CourseDetailsActivity.
		list.getChildAt(1).performClick();
		Intent course = Session.next();
		assertEquals(CourseDetailsActivity.class.getName(), course.getComponent().getClassName());
	}

	@Test
	public void aNewSearchAfterMorePostsListsTheFirstPageAgain() throws Exception {
		SearchJiraActivity search = openSearch();
		search(search, "沟通");
		((ViewPager) search.findViewById(R.id.viewPager_search_result)).setCurrentItem(2, false);
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which is
		// how the third tab's fragment is found.
		String tag = "android:switcher:" + R.id.viewPager_search_result + ":2";
		Session.await(() -> search.getSupportFragmentManager().findFragmentByTag(tag) != null);
		View cases = search.getSupportFragmentManager().findFragmentByTag(tag).getView();
		RecyclerView list = cases.findViewById(R.id.rv_content);
		IntSupplier shown = () -> (int) Session.rows(list).stream().filter(r -> r.endsWith("一次沟通改进的案例")).count();
		Session.await(() -> shown.getAsInt() == 1);
		// Pulled up at the end of the case list, the tab loads its second page, the same post again.
		View refresh = cases.findViewById(R.id.refreshLayout);
		// A synthetic upward drag on the refresh layout at x 100: down at y 600, moves to 500 and
		// then 100, up at 100, with events 50 ms apart. It pulls past the end of the list to load
		// the next page.
		int[] ys = {600, 500, 100, 100};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			refresh.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, actions[i], 100, ys[i], 0));
		}
		Session.await(() -> shown.getAsInt() >= 2);
		int loaded = shown.getAsInt();
		assertTrue(loaded >= 2);

		// A new search lists its first page only.
		int from = Session.server.requests().size();
		search(search, "安全");
		StandInServer.Request[] cased = new StandInServer.Request[1];
		Session.await(() -> (cased[0] = Session.server.requests().subList(from, Session.server.requests().size()).stream()
				.filter(r -> r.path.equals(POSTS) && r.bodyText().contains("\"postType\":\"1\"")).findFirst().orElse(null)) != null);
		// The new search's case-tab request must ask for page 1.
		assertTrue(cased[0].bodyText(), cased[0].bodyText().contains("\"pageNum\":\"1\""));
		// Waits for the list to change from its paged count, then expects only the first page's
		// single row.
		Session.await(() -> shown.getAsInt() != loaded);
		assertEquals(1, shown.getAsInt());
	}

	@Test
	public void keywordsAreKeptOnceAndCanBeSearchedAgainOrCleared() throws Exception {
		SearchJiraActivity first = openSearch();
		assertEquals(View.GONE, first.findViewById(R.id.ll_search_history).getVisibility());
		// Searching 沟通 twice and then 安全 must keep 沟通 only once; the new page lists the newest
		// keyword first, giving "安全|沟通".
		search(first, "沟通");
		search(first, "沟通");
		search(first, "安全");
		first.finish();

		SearchJiraActivity again = org.robolectric.Robolectric.buildActivity(SearchJiraActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.ll_search_history).getVisibility());
		TagFlowLayout tags = again.findViewById(R.id.taglayout_search_history);
		assertEquals("安全|沟通", Session.texts(tags));

		int queries = count(QUERY);
		// Tag 1 is 沟通: tapping it fills the field and searches again, with the keyword URL-encoded
		// as UTF-8.
		tags.getChildAt(1).performClick();
		Session.await(() -> count(QUERY) >= queries + 2);
		assertEquals("沟通", ((EditText) again.findViewById(R.id.et_search_content)).getText().toString());
		assertTrue(Session.latest(QUERY).query.contains("keyWords=" + java.net.URLEncoder.encode("沟通", "UTF-8")));

		again.findViewById(R.id.iv_delete_sreach_history).performClick();
		Session.await(() -> again.getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof androidx.fragment.app.DialogFragment));
		androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
				again.getSupportFragmentManager().getFragments().stream()
						.filter(f -> f instanceof androidx.fragment.app.DialogFragment).findFirst().get();
		// Confirming the dialog hides the history and empties the tags. A third page that also
		// shows no history proves the keywords were removed from storage, not just from the view.
		dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
		assertEquals(View.GONE, again.findViewById(R.id.ll_search_history).getVisibility());
		assertEquals(0, tags.getChildCount());
		SearchJiraActivity third = org.robolectric.Robolectric.buildActivity(SearchJiraActivity.class).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.ll_search_history).getVisibility());
	}


	@Test
	public void thePageComesBackAfterTheProcessDiesWithTheClearHistoryDialogOpen() throws Exception {
		search(openSearch(), "沟通");
		ActivityController<SearchJiraActivity> shown = Robolectric.buildActivity(SearchJiraActivity.class).setup();
		shown.get().findViewById(R.id.iv_delete_sreach_history).performClick();
		Session.await(() -> shown.get().getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof DialogFragment));
		// The system keeps the page's state as a parcel when it ends the process.
		Bundle state = new Bundle();
		// Pause and stop run before the state is saved, as on a real shutdown. Writing the Bundle
		// into a Parcel and reading it back keeps only what survives parcelling, as when the
		// process ends.
		shown.pause().stop().saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		SearchJiraActivity back = Robolectric.buildActivity(SearchJiraActivity.class)
				.setup(parcel.readBundle(SearchJiraActivity.class.getClassLoader())).get();
		// The rebuilt page must come back with no fragments, so the clear-history dialog is not
		// shown again, while the history is still visible.
		Session.await(() -> back.getSupportFragmentManager().getFragments().isEmpty());
		assertTrue(back.getSupportFragmentManager().getFragments().isEmpty());
		assertEquals(View.VISIBLE, back.findViewById(R.id.ll_search_history).getVisibility());
	}

	/**
	 * Depth-first with the root included, returning the first match in child order, or null when
	 * the tree has none.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
