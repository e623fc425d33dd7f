/*
 * Covers the knowledge library screen and the catalog tree that leads to it. openLibrary jumps
 * from the home page with directory "10" and waits until both the list and the drop-down tabs are
 * filled. Tests then tap rows or drop-down choices and check the query of the latest request to
 * RESOURCES, plus the rows, empty view and tab labels. Drop-down rows are real list items, so
 * choose lays the window out first, checks that the row is on screen and clicks it the way a tap
 * would.
 */
package com.zalmevik.hiclass.knowledge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseMediaDetailActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.KnowledgeCategoryActivity;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.DropDownMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** Job 7: the knowledge library, its catalogue, type and order drop-downs and the catalog tree. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeLibraryTest {
	private static final String RESOURCES = "/heduapi/app_api/v1.0/homepage/resource/get";

	@Before
	public void setUp() throws Exception {
		Session.login();
	}

	private static KnowledgeActivity openLibrary() throws Exception {
		// "10" becomes the dirId of the first request, and the last argument, -1, appears as
		// resourceType=-1.
		UtilTools.jumpPageFromHome(Session.page, "5", "", "10", "", "", "知识库", "", "", -1);
		KnowledgeActivity library = Session.open(KnowledgeActivity.class);
		RecyclerView list = library.findViewById(R.id.rv_knowledge);
		// The tab indicator fills apart from the list, so the wait needs both before a test taps a
		// tab.
		Session.await(() -> list.getAdapter().getItemCount() > 0
				&& ((DropDownMenu) library.findViewById(R.id.drop_down_menu)).mFilterTabsIndicator.getChildCount() > 0);
		return library;
	}

	/** Lays the screen out as the window would and taps the drop-down row that reads text, which must be in sight. */
	private static void choose(DropDownMenu menu, String text) {
		// Without a measure and layout pass every view has zero size, and getGlobalVisibleRect
		// would report the row as not visible.
		layOut(menu);
		TextView row = Backend.find(menu, text, true);
		assertTrue(text + " is in sight", row.getGlobalVisibleRect(new Rect()));
		ListView list = (ListView) row.getParent();
		int position = list.getPositionForView(row);
		// performItemClick hands the list's listener the same position and id that a tap on this
		// row would give.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** Lays the screen that holds view out as the window would. */
	private static void layOut(View view) {
		View screen = view.getRootView();
		DisplayMetrics display = view.getResources().getDisplayMetrics();
		// EXACTLY specs at the display size give the root the full screen, as a window would.
		screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, display.widthPixels, display.heightPixels);
	}

	@Test
	public void theLibraryListsItsDirectoryAndOpensAKnowledgeItem() throws Exception {
		KnowledgeActivity library = openLibrary();
		StandInServer.Request request = Session.latest(RESOURCES);
		assertTrue(request.query.contains("dirId=10"));
		assertTrue(request.query.contains("resourceType=-1"));
		// Each row is the name followed by the score formatted to one decimal, as in "4.5" or
		// "0.0", and the learner count with three leading spaces.
		assertEquals(List.of("高效沟通|" + library.getString(R.string.score_learners_num, "4.5", "   128"),
				"项目管理入门|" + library.getString(R.string.score_learners_num, "0.0", "   56"),
				"安全规范手册|" + library.getString(R.string.score_learners_num, "0.0", "   33")),
				Session.rows(library.findViewById(R.id.rv_knowledge)));

		RecyclerView list = library.findViewById(R.id.rv_knowledge);
		list.getChildAt(0).performClick();
		Intent media = Session.next();
		assertEquals(CourseMediaDetailActivity.class.getName(), media.getComponent().getClassName());
		LearningRecordUtil record = (LearningRecordUtil) media.getSerializableExtra("record");
		assertEquals(201, record.getRecord().getKldId());
		// The first row opens the media viewer with a record for item 201 of kind 1.
		assertEquals(1, record.getRecord().getKldType());
	}

	@Test
	public void eachDropDownOpensAndItsChoiceReloadsFromTheFirstPage() throws Exception {
		KnowledgeActivity library = openLibrary();
		DropDownMenu menu = library.findViewById(R.id.drop_down_menu);
		RecyclerView list = library.findViewById(R.id.rv_knowledge);
		View empty = library.findViewById(R.id.rl_no_net);
		// Every later list request gets an empty page, so any reload ends on the empty view.
		Backend.replyJson(RESOURCES, "{\"resultCode\":0,\"data\":{\"content\":[]}}");
		int before = Session.server.requests().size();
		menu.mFilterTabsIndicator.getChildAt(1).performClick();
		// Tab 1 is the resource type; choosing video reloads with resourceType=1 from pageNum=0.
		choose(menu, library.getString(R.string.filter_vedio));
		Session.await(() -> Session.server.requests().size() > before && empty.getVisibility() == View.VISIBLE);
		StandInServer.Request typed = Session.latest(RESOURCES);
		assertTrue(typed.query.contains("resourceType=1"));
		assertTrue(typed.query.contains("pageNum=0"));
		assertEquals(View.VISIBLE, empty.getVisibility());
		layOut(list);
		// The list is laid out again before counting children, because the rows are only removed
		// on layout.
		assertEquals("rows left in the emptied list", 0, list.getChildCount());
		assertEquals(library.getString(R.string.filter_vedio), Session.texts(menu.mFilterTabsIndicator.getChildAt(1)));
		assertFalse(menu.isShowing());

		int typedCount = Session.server.requests().size();
		menu.mFilterTabsIndicator.getChildAt(2).performClick();
		// Tab 2 is the order; this choice sends orderBy=2 and keeps the type chosen before,
		// resourceType=1.
		choose(menu, library.getString(R.string.filter_study_person));
		Session.await(() -> Session.server.requests().size() > typedCount);
		StandInServer.Request ordered = Session.latest(RESOURCES);
		assertTrue(ordered.query.contains("orderBy=2"));
		assertTrue(ordered.query.contains("resourceType=1"));

		int orderedCount = Session.server.requests().size();
		menu.mFilterTabsIndicator.getChildAt(0).performClick();
		// Tab 0 is the catalogue and takes two choices, a top level and then an entry under it,
		// and the second gives dirId=13.
		choose(menu, "全部");
		choose(menu, "通用");
		Session.await(() -> Session.server.requests().size() > orderedCount);
		StandInServer.Request catalogued = Session.latest(RESOURCES);
		assertTrue(catalogued.query.contains("dirId=13"));
		assertTrue(catalogued.query.contains("pageNum=0"));
		assertEquals("通用", Session.texts(menu.mFilterTabsIndicator.getChildAt(0)));
	}

	@Test
	public void anEmptyOrFailedFirstPageShowsTheEmptyView() throws Exception {
		// Both an empty first page and a failed reply must end on the empty view with no rows.
		for (String reply : List.of("{\"resultCode\":0,\"data\":{\"content\":[]}}",
				"{\"resultCode\":1,\"errorBean\":{\"errorCode\":5,\"errorMsg\":\"down\"}}")) {
			Backend.replyJson(RESOURCES, reply);
			UtilTools.jumpPageFromHome(Session.page, "5", "", "10", "", "", "知识库", "", "", -1);
			KnowledgeActivity library = Session.open(KnowledgeActivity.class);
			// The empty view is only checked once loading has finished.
			Session.await(() -> library.findViewById(R.id.loading_view_ll).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, library.findViewById(R.id.rl_no_net).getVisibility());
			assertEquals(0, ((RecyclerView) library.findViewById(R.id.rv_knowledge)).getAdapter().getItemCount());
		}
	}

	@Test
	public void theCatalogTreeOpensTheLibraryOfTheChosenDirectory() throws Exception {
		UtilTools.jumpPageFromHome(Session.page, "1016", "", "10", "", "", "分类", "", "", -1);
		KnowledgeCategoryActivity catalog = Session.open(KnowledgeCategoryActivity.class);
		RecyclerView left = catalog.findViewById(R.id.rl_left);
		RecyclerView right = catalog.findViewById(R.id.rl_right);
		Session.await(() -> !Session.rows(left).get(0).isEmpty());
		assertEquals(List.of("管理", "技术", "通用"), Session.rows(left));
		assertTrue(Session.rows(right).get(0).contains("团队管理"));

		left.getChildAt(1).performClick();
		assertTrue(Session.rows(right).get(0).contains("软件开发"));
		// The third top-level entry has no children, so the right list is hidden and the no-data
		// view is shown.
		left.getChildAt(2).performClick();
		assertEquals(View.VISIBLE, catalog.findViewById(R.id.ll_no_data).getVisibility());
		assertEquals(View.GONE, right.getVisibility());

		left.getChildAt(1).performClick();
		// The right list is read again after the switch, before its first child is tapped.
		Session.rows(right);
		right.getChildAt(0).findViewById(R.id.rl_top).performClick();
		Intent library = Session.next();
		assertEquals(KnowledgeActivity.class.getName(), library.getComponent().getClassName());
		assertEquals("121", library.getStringExtra(KnowledgeActivity.KEY_OBJECT_ID));
		// The default passed is true, so this only passes if the intent sets the flag to false.
		assertFalse(library.getBooleanExtra(KnowledgeActivity.KEY_CATALOG_FILTER_SHOW, true));
	}

}
