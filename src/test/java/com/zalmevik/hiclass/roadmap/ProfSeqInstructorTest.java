/*
 * Drives the professional sequence map and the instructor screens under Robolectric against the
 * shared HTTP server from Backend.shared(). Each test checks the requests the screens send and the
 * views, tabs, toasts and started intents that result. It reaches a screen through Screens.main
 * and either the map or UtilTools.jumpPageFromHome. When a screen is started, the test builds it
 * from the intent Robolectric recorded. Screens.await returns silently when its retries run out,
 * so the assertion after it checks the same condition again. Several tests recreate an activity to
 * check that a rebuilt screen still loads its own lecturer.
 */
package com.zalmevik.hiclass.roadmap;

import static com.zalmevik.hiclass.roadmap.Screens.await;
import static com.zalmevik.hiclass.roadmap.Screens.nextStarted;
import static com.zalmevik.hiclass.roadmap.Screens.text;
import static com.zalmevik.hiclass.roadmap.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.InstructorDetailsActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.ProfSeqDetailActivity;
import com.zalmevik.hiclass.util.UtilTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** JOBS 33 and 34: the professional sequence map (RZ tab) with its level details, and instructors. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProfSeqInstructorTest {
	/**
	 * Reply for the bottom-nav request, which Screens.main registers: two tabs, with navCode RZ
	 * first and WD second.
	 */
	private static final String RZ = "{\"resultCode\":0,\"data\":{\"navList\":[{\"navCode\":\"RZ\",\"name\":\"序列\"},{\"navCode\":\"WD\",\"name\":\"我的\"}]}}";
	/**
	 * Reply for getMenus, registered alongside the nav reply, with one menu entry for each of the
	 * two tabs.
	 */
	private static final String RZ_MENUS = "{\"resultCode\":0,\"data\":[{\"menuCode\":\"AppQualificationS\"},{\"menuCode\":\"AppMineF\"}]}";

	/**
	 * Opens the main screen with the RZ tabs and waits for a shown "M2" label, which appears only
	 * once the map's levels are laid out. It returns the decor view so that callers can search the
	 * whole window.
	 */
	private static View sequenceMap() throws Exception {
		MainViewPagerActivity main = Screens.main(RZ, RZ_MENUS);
		View root = main.getWindow().getDecorView();
		await(() -> withText(root, "M2") != null);
		return root;
	}

	/**
	 * Clicks the label icon next to M2, expects ProfSeqDetailActivity to start, then builds that
	 * activity and walks its three tabs in order.
	 */
	@Test
	public void aLevelWithAPlanOpensItsDetailTabs() throws Exception {
		StandInServer server = Backend.shared();
		View root = sequenceMap();
		assertTrue(withText(root, "销售") != null);
		((View) withText(root, "M2").getParent()).findViewById(R.id.iv_label).performClick();
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each call sees
		// the next screen that was started.
		Intent detail = nextStarted();
		assertEquals(ProfSeqDetailActivity.class.getName(), detail.getComponent().getClassName());

		// setup() takes the activity through create, start and resume, so its first requests go
		// out here.
		Activity activity = Robolectric.buildActivity(ProfSeqDetailActivity.class, detail).setup().get();
		SlidingTabLayout tabs = activity.findViewById(R.id.stl_content);
		// The tab count reaches three only after the plan detail reply has been handled.
		await(() -> tabs.getTabCount() == 3);
		// The id=42 query ties the detail request to the level whose icon was clicked.
		assertTrue(server.awaitRequest("/1.0/app/train/pqmap/plan/detail", 2000).query.contains("id=42"));
		// The title of tab 1 must be the plan string resource, which marks this as a level that
		// has a plan.
		assertEquals(activity.getString(R.string.prof_detail_plan), tabs.getTitleView(1).getText().toString());
		View decor = activity.getWindow().getDecorView();
		assertEquals("管理序列", text(decor, R.id.tv_toolbar_title));
		assertTrue(activity.findViewById(R.id.tv_toolbar_title).isShown());

		// Basic tab: role, credits and the level's certificate.
		String role = activity.getString(R.string.prof_seq_role_info_format, "带领团队完成门店经营目标。");
		// The expected role line is built from the same format resource the screen uses, so a
		// wording change in the format does not break the test. The wait ends only when both the
		// role line and the certificate are shown.
		await(() -> withText(decor, role) != null && withText(decor, "安全生产合格证") != null);
		assertNotNull(withText(decor, role));
		assertNotNull(withText(decor, "安全生产合格证"));
		activity.findViewById(R.id.ll_role_standard).performClick();
		Intent standard = nextStarted();
		assertEquals("com.zalmevik.hiclass.activity.WebViewActivity", standard.getComponent().getClassName());
		// KEY_URL carries the page that the web container loads for the role standard.
		assertEquals("https://h5.example/post-standard/42", standard.getStringExtra("KEY_URL"));
		// Plan tab: the rich text goes into its web view.
		tabs.setCurrentTab(1);
		// loadedHtml stays null until a WebView exists and has been given data, so this waits for
		// both the page creation and the load.
		await(() -> loadedHtml(decor) != null);
		assertTrue(loadedHtml(decor).contains("轮岗、带教与认证考试"));
		// Learning plan tab: the credits and the training's stages.
		tabs.setCurrentTab(2);
		await(() -> withText(decor, "第一阶段") != null);
		assertNotNull(withText(decor, "第一阶段"));
		// The learning plan tab must ask for the training's detail list with 601 in its query.
		assertTrue(server.awaitRequest("/1.0/app/train/online/detailList", 2000).query.contains("601"));
		assertNotNull(withText(decor, "9"));
	}

	/**
	 * Returns the HTML from the last loadDataWithBaseURL call on the first WebView found depth
	 * first. It returns null when there is no WebView or nothing has been loaded yet.
	 */
	private static String loadedHtml(View root) {
		View web = Screens.find(root, v -> v instanceof WebView);
		ShadowWebView.LoadDataWithBaseURL loaded = web == null ? null : shadowOf((WebView) web).getLastLoadDataWithBaseURL();
		return loaded == null ? null : loaded.data;
	}

	/**
	 * M3 is a level without a plan: clicking its icon must start no screen, which nextStarted()
	 * returning null shows, and must only raise the no-plan toast.
	 */
	@Test
	public void aLevelWithoutAPlanOnlyToasts() throws Exception {
		Backend.shared();
		View root = sequenceMap();
		((View) withText(root, "M3").getParent()).findViewById(R.id.iv_label).performClick();
		assertNull(nextStarted());
		assertEquals(root.getContext().getString(R.string.no_plan_toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The plan detail request is made to fail with resultCode 1. Route "36" with id "42" opens the
	 * detail screen directly, and that screen must toast and finish itself.
	 */
	@Test
	public void aFailedPlanDetailToastsAndCloses() throws Exception {
		Backend.shared();
		Backend.replyJson("/1.0/app/train/pqmap/plan/detail", "{\"resultCode\":1,\"errorCode\":500,\"errorDesc\":\"busy\"}");
		// With null JSON, Screens.main registers no nav replies and just logs in and opens the
		// main screen.
		MainViewPagerActivity main = Screens.main(null, null);
		UtilTools.jumpPageFromHome(main, "36", "", "42", "", "", "", "", "", 0);
		Activity activity = Robolectric.buildActivity(ProfSeqDetailActivity.class, nextStarted()).setup().get();
		await(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.no_plan_toast), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Route "14" with lecturer id 88 and a name opens InstructorDetailsActivity. The test checks
	 * the header, the three requests carrying lecturerId=88, and tabs 2, 1 and 3 with the screens
	 * their items open.
	 */
	@Test
	public void routerType14OpensTheInstructorWithHisClasses() throws Exception {
		StandInServer server = Backend.shared();
		MainViewPagerActivity main = Screens.main(null, null);
		UtilTools.jumpPageFromHome(main, "14", "", "88", "", "", "李老师", "", "", 0);
		Activity activity = Robolectric.buildActivity(InstructorDetailsActivity.class, nextStarted()).setup().get();
		View root = activity.getWindow().getDecorView();
		SlidingTabLayout tabs = activity.findViewById(R.id.stl_content);
		// Both conditions are needed because the name and the "(1)" class count in tab 2's title
		// arrive from separate requests.
		await(() -> text(root, R.id.tv_name).length() > 0 && tabs.getTitleView(2).getText().toString().contains("(1)"));
		assertEquals("李老师", text(root, R.id.tv_name));
		assertNotNull(withText(root, "培训主管"));
		assertTrue(server.awaitRequest("/1.0/app/train/lecturer/detail", 2000).query.contains("lecturerId=88"));
		assertTrue(server.awaitRequest("/1.0/app/train/lecturer/offlineclass/list", 2000).query.contains("lecturerId=88"));
		assertTrue(server.awaitRequest("/1.0/app/train/lecturer/classes/calendar", 2000).query.contains("lecturerId=88"));
		tabs.setCurrentTab(2);
		await(() -> withText(root, "门店服务礼仪") != null);
		((View) withText(root, "门店服务礼仪").getParent()).performClick();
		Intent offClass = nextStarted();
		assertEquals("com.zalmevik.hiclass.activity.OffClassDetailActivity", offClass.getComponent().getClassName());

		// The knowledge tab lists the lecturer's knowledge and opens it.
		tabs.setCurrentTab(1);
		await(() -> withText(root, "产品知识入门") != null);
		assertTrue(server.awaitRequest("/heduapi/app_api/v1.0/course_kld/get_course_kld_list", 2000).query.contains("masterCusId=88"));
		assertTrue(tabs.getTitleView(1).getText().toString().endsWith("(1)"));
		((View) withText(root, "产品知识入门").getParent()).performClick();
		// A one-element array lets the lambda store the intent, since a lambda cannot assign a
		// local variable. The intent is kept as soon as one is recorded, because nextStarted()
		// takes it off the queue.
		Intent[] knowledge = new Intent[1];
		await(() -> (knowledge[0] = nextStarted()) != null);
		assertEquals("com.zalmevik.hiclass.activity.CourseMediaDetailActivity", knowledge[0].getComponent().getClassName());
		// The calendar tab lists the lecturer's trainings with their classes.
		tabs.setCurrentTab(3);
		await(() -> withText(root, "产品知识") != null);
		assertNotNull(withText(root, "产品知识"));
	}

	/**
	 * After recreate(), tab 2's title must still end with "(1)", and the rebuilt screen must
	 * request the class list again.
	 */
	@Test
	public void aRecreatedInstructorStillCountsHisClasses() throws Exception {
		StandInServer server = Backend.shared();
		MainViewPagerActivity main = Screens.main(null, null);
		UtilTools.jumpPageFromHome(main, "14", "", "88", "", "", "李老师", "", "", 0);
		ActivityController<InstructorDetailsActivity> controller = Robolectric.buildActivity(InstructorDetailsActivity.class, nextStarted()).setup();
		await(() -> ((SlidingTabLayout) controller.get().findViewById(R.id.stl_content)).getTitleView(2).getText().toString().contains("(1)"));
		// Request count before the rebuild: Backend.latest then looks only at requests made after
		// it, proving the class list was fetched again.
		int from = server.requests().size();
		// As on rotation: the system rebuilds the screen and its pages from the saved state.
		controller.recreate();
		// controller.get() now returns the rebuilt activity, so the tab layout is looked up
		// afresh.
		SlidingTabLayout tabs = controller.get().findViewById(R.id.stl_content);
		await(() -> tabs.getTitleView(2).getText().toString().contains("(1)"));
		assertTrue(tabs.getTitleView(2).getText().toString().endsWith("(1)"));
		assertTrue(Backend.latest("/1.0/app/train/lecturer/offlineclass/list", from).query.contains("lecturerId=88"));
	}

	@Test
	public void anInstructorRotatedBeforeHisInfoCameKeepsRunning() throws Exception {
		StandInServer server = Backend.shared();
		UtilTools.jumpPageFromHome(Screens.main(null, null), "14", "", "88", "", "", "李老师", "", "", 0);
		// Unlike setup(), this stops after resume, and recreate() follows while the first screen's
		// detail reply may still be pending.
		ActivityController<InstructorDetailsActivity> controller = Robolectric.buildActivity(InstructorDetailsActivity.class, nextStarted()).create().start().resume();
		assertNotNull(server.awaitRequest("/1.0/app/train/lecturer/detail", 2000));
		// Pauses after the detail request is seen, so the reply is in flight or just arrived when
		// the screen is rebuilt.
		Thread.sleep(500);
		// Turned before its info came: the reply to the first screen runs once the rebuilt one is up.
		controller.recreate();
		// Reads the name from the rebuilt activity's window, which must still be filled in from
		// the lecturer detail.
		await(() -> text(controller.get().getWindow().getDecorView(), R.id.tv_name).length() > 0);
		assertEquals("李老师", text(controller.get().getWindow().getDecorView(), R.id.tv_name));
	}

	/**
	 * Opens lecturer 88 and then 89, and keeps the first intent. Building a screen from that
	 * intent must request 88, not the lecturer opened last.
	 */
	@Test
	public void anOlderInstructorScreenRebuiltLoadsItsOwnLecturer() throws Exception {
		StandInServer server = Backend.shared();
		MainViewPagerActivity main = Screens.main(null, null);
		UtilTools.jumpPageFromHome(main, "14", "", "88", "", "", "李老师", "", "", 0);
		Intent first = nextStarted();
		UtilTools.jumpPageFromHome(main, "14", "", "89", "", "", "王老师", "", "", 0);
		// Takes the second intent off the queue so that later lookups do not see it.
		nextStarted();
		int from = server.requests().size();
		// The first screen, rebuilt by the system after the second was opened, asks for its own lecturer.
		Robolectric.buildActivity(InstructorDetailsActivity.class, first).setup();
		// Waits for both the detail request and the class-list request, counted only from after
		// the second screen was opened.
		await(() -> Backend.latest("/1.0/app/train/lecturer/detail", from) != null && Backend.latest("/1.0/app/train/lecturer/offlineclass/list", from) != null);
		assertTrue(Backend.latest("/1.0/app/train/lecturer/detail", from).query.contains("lecturerId=88"));
		assertTrue(Backend.latest("/1.0/app/train/lecturer/offlineclass/list", from).query.contains("lecturerId=88"));
	}

	/**
	 * Makes the knowledge list request fail. Tab 1 must then show the empty panel with the
	 * no-content text, hide the list, and leave no count in its title.
	 */
	@Test
	public void aFailedKnowledgeListShowsTheEmptyPanel() throws Exception {
		Backend.shared();
		Backend.replyJson("/heduapi/app_api/v1.0/course_kld/get_course_kld_list", "{\"resultCode\":1,\"errorCode\":500,\"errorDesc\":\"busy\"}");
		MainViewPagerActivity main = Screens.main(null, null);
		UtilTools.jumpPageFromHome(main, "14", "", "88", "", "", "李老师", "", "", 0);
		Activity activity = Robolectric.buildActivity(InstructorDetailsActivity.class, nextStarted()).setup().get();
		SlidingTabLayout tabs = activity.findViewById(R.id.stl_content);
		tabs.setCurrentTab(1);
		View empty = activity.findViewById(R.id.ll_page_empty);
		await(() -> empty.isShown());
		assertTrue(empty.isShown());
		assertNotNull(withText(empty, activity.getString(R.string.no_content)));
		assertEquals(View.GONE, ((View) empty.getParent()).findViewById(R.id.rv_content).getVisibility());
		// Formatting the tab 1 title with an empty string gives the expected text when no count is
		// known.
		assertEquals(String.format(activity.getResources().getStringArray(R.array.teacher_detail_titles)[1], ""), tabs.getTitleView(1).getText().toString());
	}
}
