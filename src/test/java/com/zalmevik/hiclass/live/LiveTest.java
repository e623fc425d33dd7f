/*
 * Robolectric tests for the live lists, entering a live room, the room page's bridge and call
 * handling, replay watch reports, and the lecturer's live list, run against the shared server from
 * Backend. Helpers poll rather than block. await drives the main looper, awaitStarted takes the
 * next started intent, rows finds the visible lesson list, and nth waits for a given request to a
 * path. The server keeps every request from earlier tests, so each test counts a path's requests
 * before acting and then asks nth for the request at that index.
 */
package com.zalmevik.hiclass.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.FullscreenVideoPlayActivity;
import com.zalmevik.hiclass.activity.LiveCenterActivity;
import com.zalmevik.hiclass.activity.LiveWebViewActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.OperateActivity;
import com.zalmevik.hiclass.activity.TeacherLiveListActivity;
import com.zalmevik.hiclass.util.LoadUrlThreadPool;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CustomWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.StandInServer;

/** Jobs 35 and 36: the live tab and centre, entering a live room, replay reports, the lecturer's lives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class LiveTest {
	/**
	 * Path prefix shared by the live-lesson endpoints named below.
	 */
	private static final String LIVE = "/hedulessonapi/app_api/v1.5/livelesson/";
	private static final String ROOM = LIVE + "get_live_room_detail";
	private static final String REPORT = LIVE + "report_behavior_record";
	/**
	 * The endpoint whose URL-encoded query carries the room serial and the user role when a room
	 * is entered.
	 */
	private static final String PARAMS = "/hedulessonapi/ws/v1.5/livelesson/encrypt_request_params";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();
	private Intent main;

	@Before
	public void setUp() throws Exception {
		// Unlike the competition tests, no navigation reply is set here, so the main screen's tab
		// 1 is whatever the server's default navigation puts there.
		server = Backend.shared();
		main = Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		assertNotNull(main);
		// Clears toasts from earlier tests, so a toast wait cannot pass on an old toast.
		ShadowToast.reset();
	}

	@After
	public void tearDown() throws Exception {
		// aRoomThatIsNotOpenOrFinishedSaysSo replaces the room-detail reply, so it is reset after
		// each test.
		Backend.reply(ROOM, null);
	}

	/**
	 * Up to 100 passes of an idle and a 50 ms sleep, about 5 s, and then a final idle. It returns
	 * silently on timeout, leaving the failure to the caller's assertion.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	private static Intent awaitStarted() throws InterruptedException {
		// A one-element array lets the lambda store the intent it polled. getNextStartedActivity
		// removes the intent it returns, so successive calls see successive starts. It returns
		// null after about 5 s with no start.
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The shown list's rows that are lessons, by title. */
	private static List<View> rows(Activity activity) throws InterruptedException {
		RecyclerView[] list = new RecyclerView[1];
		// Waits until a visible rv_content exists and has at least one title inside, meaning the
		// list's reply has been bound.
		await(() -> {
			list[0] = shown(activity.getWindow().getDecorView());
			return list[0] != null && list[0].findViewById(R.id.tv_title) != null;
		});
		List<View> rows = new java.util.ArrayList<>();
		// Only direct children with tv_title are kept, in layout order, so other row types drop
		// out and index 0 is the top lesson on screen.
		for (int i = 0; i < list[0].getChildCount(); i++) {
			if (list[0].getChildAt(i).findViewById(R.id.tv_title) != null) {
				rows.add(list[0].getChildAt(i));
			}
		}
		return rows;
	}

	private static RecyclerView shown(View view) {
		// Invisible subtrees and views with no area on screen are skipped, so the pager's
		// off-screen pages are passed over. The first visible rv_content found depth-first is
		// returned.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return null;
		}
		if (view instanceof RecyclerView && view.getId() == R.id.rv_content) {
			return (RecyclerView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				RecyclerView found = shown(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The n-th request (from 0) to the path, waiting up to the time given; null when none came. */
	private StandInServer.Request nth(String path, int n, long millis) throws InterruptedException {
		// The list is checked before the deadline, so a request that came just in time is still
		// found; polling is every 20 ms. n counts from 0 over every request to this exact path
		// since the server started. For example, if count(ROOM) was 2 before a tap, nth(ROOM, 2,
		// …) returns the tap's request.
		for (long end = System.currentTimeMillis() + millis; ; Thread.sleep(20)) {
			List<StandInServer.Request> to = server.requests().stream().filter(r -> r.path.equals(path))
					.collect(Collectors.toList());
			if (to.size() > n) {
				return to.get(n);
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
		}
	}

	private int count(String path) {
		return (int) server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	/**
	 * Throws if the row lacks the id or it is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theLiveTabListsLivesAndARowEntersItsRoom() throws Exception {
		// Lists already requested by earlier tests are counted, so nth below reads this activity's
		// list request.
		int lists = count(LIVE + "get_live_lesson_list");
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().visible().get();
		await(() -> ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildCount() > 0);
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildAt(1)).getChildAt(0).performClick();
		List<View> rows = rows(activity);
		assertEquals(List.of("安全生产月直播", "新员工入职培训", "质量管理回顾"),
				rows.stream().map(r -> text(r, R.id.tv_title)).collect(Collectors.toList()));
		// The first row's status reads as ongoing; the third row shows the replay button with its
		// text, which the replay test taps.
		assertEquals(activity.getString(R.string.ongoing), text(rows.get(0), R.id.tv_status));
		assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.tv_replay).getVisibility());
		assertEquals(activity.getString(R.string.live_replay), text(rows.get(2), R.id.tv_replay));
		// source=1 is the learner-side query; the lecturer's list sends source=2.
		assertTrue(nth(LIVE + "get_live_lesson_list", lists, 1000).query.contains("source=1"));

		int before = count(ROOM);
		int sent = count(PARAMS);
		// Entering a room first fetches the room's detail for lesson 501 and then the encrypted
		// parameters, before LiveWebViewActivity is started.
		rows.get(0).performClick();
		assertTrue(nth(ROOM, before, 1000).query.contains("liveLessonId=501"));
		Intent live = awaitStarted();
		assertEquals(LiveWebViewActivity.class.getName(), live.getComponent().getClassName());
		StandInServer.Request params = nth(PARAMS, sent, 1000);
		// The query is URL-encoded JSON, so it is decoded before the fields are searched.
		String urlParams = java.net.URLDecoder.decode(params.query, "UTF-8");
		assertTrue(urlParams, urlParams.contains("\"serial\":\"R501\"") && urlParams.contains("\"userRole\":\"1\""));
		LiveWebViewActivity room = Robolectric.buildActivity(LiveWebViewActivity.class, live).setup().visible().get();
		CustomWebView web = room.findViewById(R.id.webview);
		await(() -> web.getUrl() != null);
		assertEquals("https://web-a.example/live/room?params=c2VyaWFsPVI1MDE&allowRotateScreen=1", web.getUrl());
		// The page on the system web view asks for the X5 core: its download (from the X5 maker's
		// servers, out of reach here) shows its progress.
		web.getJavascriptFunction().downloadX5Core();
		// The download dialog is read back through Robolectric's record of the latest dialog.
		android.app.ProgressDialog progress = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(room.getString(R.string.my_download_progress, 0), shadowOf(progress).getMessage().toString());
	}

	/** Opens the room's page on this URL and lets the page finish loading. */
	private static LiveWebViewActivity openRoom() throws InterruptedException {
		LoadUrlThreadPool.shutdownNow(); // earlier rooms' loads wait for pages that never finish
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveWebViewActivity.class)
				.putExtra(LiveWebViewActivity.LIVE_URL_NAME, "https://web-a.example/live/room?p=1");
		LiveWebViewActivity room = Robolectric.buildActivity(LiveWebViewActivity.class, intent).setup().visible().get();
		CustomWebView web = room.findViewById(R.id.webview);
		await(() -> web.getUrl() != null);
		android.webkit.WebView page = (android.webkit.WebView) web.getView();
		// The shadow web view never finishes a page by itself, and the load queue waits for each
		// page to finish, so finishing it by hand lets the room's later javascript: loads run.
		shadowOf(page).getWebViewClient().onPageFinished(page, web.getUrl());
		return room;
	}

	private static void pressBack(Activity activity) {
		// A down and an up event go through dispatchKeyEvent, so the activity's key handling sees
		// a full press, unlike a direct onBackPressed call.
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	/** The page's URL once it is the given one (or after 5 s). */
	private static String loaded(LiveWebViewActivity room, String url) throws InterruptedException {
		CustomWebView web = room.findViewById(R.id.webview);
		// Returns the current URL even after a timeout, so the caller's assertEquals shows what
		// was loaded instead.
		await(() -> url.equals(web.getUrl()));
		return web.getUrl();
	}

	@Test
	public void aCallPausesTheRoomsAudioAndBackGoesToThePageWhenItAsks() throws Exception {
		android.telephony.TelephonyManager phone = RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager.class);
		LiveWebViewActivity room = openRoom();
		// The phone state is asked for first; the calls are followed once it is granted.
		assertEquals(android.Manifest.permission.READ_PHONE_STATE, shadowOf(room).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// 0 is PackageManager.PERMISSION_GRANTED, and the request code is not checked by this call
		// path.
		room.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.READ_PHONE_STATE}, new int[]{0});
		String resume = "javascript:jsApi4Native.resumeAllStreamAudio()";
		assertEquals(resume, loaded(room, resume)); // told the current state, idle
		LoadUrlThreadPool.shutdownNow(); // a javascript: load holds the load queue 5 s
		// Ringing makes the room tell the page to pause all stream audio.
		shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
		String pause = "javascript:jsApi4Native.pauseAllStreamAudio()";
		assertEquals(pause, loaded(room, pause));

		// Granted already: the next room follows the calls at once.
		LiveWebViewActivity next = openRoom();
		// Nothing was requested because the permission is already held.
		assertNull(shadowOf(next).getLastRequestedPermission());
		assertEquals(pause, loaded(next, pause));

		// Back goes to the page when it asks for it with a callback, else it leaves the room.
		CustomWebView web = next.findViewById(R.id.webview);
		// With 1 and a callback name, back is routed to that page function instead of leaving; 0
		// turns this off.
		web.getJavascriptFunction().interceptSysBack(1, "onBack");
		LoadUrlThreadPool.shutdownNow(); // a javascript: load holds the load queue 5 s
		pressBack(next);
		assertEquals("javascript:jsApi4Native.onBack()", loaded(next, "javascript:jsApi4Native.onBack()"));
		assertTrue(!next.isFinishing());
		web.getJavascriptFunction().interceptSysBack(0, "onBack");
		pressBack(next);
		assertTrue(next.isFinishing());
	}

	@Test
	public void aReplayOpensThePlayerWhichReportsAtTheServersInterval() throws Exception {
		// The replay interval comes from the vendor parameters on the main API, not from the live
		// PARAMS endpoint.
		Backend.replyJson("/heduapi/pub/getVenderParams", "{\"resultCode\":0,\"data\":[{\"code\":\"livePlaybackInterval\",\"content\":\"20\"}]}");
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().visible().get();
		await(() -> ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildCount() > 0);
		((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildAt(1)).getChildAt(0).performClick();
		List<View> rows = rows(activity);
		// The tap waits until the stored interval is 20, so the player reads the value set here
		// rather than an older one.
		await(() -> com.zalmevik.hiclass.util.SPUtil.getInstance().getLivepPlaybackInterval() == 20);
		rows.get(2).findViewById(R.id.tv_replay).performClick();
		Intent replay = awaitStarted();
		assertEquals(FullscreenVideoPlayActivity.class.getName(), replay.getComponent().getClassName());

		FullscreenVideoPlayActivity player = Robolectric.buildActivity(FullscreenVideoPlayActivity.class, replay).setup().get();
		int before = count(REPORT);
		// ExoPlayer has no decoder here: the player's own callback says playback started.
		player.onPlayerStateChanged(true, Player.STATE_READY);
		StandInServer.Request start = nth(REPORT, before, 1000);
		// \W+ accepts any quoting or separators between key and value, so the check holds whether
		// the body is JSON or form encoded. Type 4 marks the start report.
		assertTrue(start.bodyText(), start.bodyText().matches(".*liveLessonId\\W+503\\W.*"));
		assertTrue(start.bodyText(), start.bodyText().matches(".*type\\W+4\\W.*"));
		for (int i = 0; i < 10; i++) { // the reply to the start report
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// The server's interval, 20 s: nothing before, one report at 20 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
		assertNull(nth(REPORT, before + 1, 300));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotNull(nth(REPORT, before + 1, 1000));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		// A stop reports the time watched since.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Stopping sends one more report at once, for the 5 s watched since the timed report.
		player.onIsPlayingChanged(false);
		ShadowLooper.idleMainLooper();
		assertNotNull(nth(REPORT, before + 2, 1000));
		// Thirty more seconds with no report shows that stopping cancelled the interval timer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertNull(nth(REPORT, before + 3, 300));
	}

	@Test
	public void aRoomThatIsNotOpenOrFinishedSaysSo() throws Exception {
		LiveCenterActivity center = Robolectric.buildActivity(LiveCenterActivity.class).setup().visible().get();
		List<View> rows = rows(center);
		// Each case pairs a room-detail reply with the toast it must show. The error case shows
		// the server's errorMsg as it is.
		String[][] cases = {
				{"{\"resultCode\":0,\"data\":{\"liveRoom\":{\"status\":1,\"roomNum\":\"R502\"}}}", center.getString(R.string.live_not_started)},
				{"{\"resultCode\":0,\"data\":{\"liveRoom\":{\"status\":3,\"roomNum\":\"R502\"}}}", center.getString(R.string.live_finished)},
				{"{\"resultCode\":1,\"error\":{\"errorCode\":5,\"errorMsg\":\"直播间不存在\"}}", "直播间不存在"}};
		for (String[] c : cases) {
			Backend.replyJson(ROOM, c[0]);
			ShadowToast.reset();
			rows.get(1).performClick();
			await(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A refused room starts no activity.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			Thread.sleep(1000); // the list drops taps within a second of the last
		}
		// A "wangsu" room is no longer served: nothing opens.
		Backend.replyJson(ROOM, "{\"resultCode\":0,\"data\":{\"liveRoom\":{\"status\":2,\"roomNum\":\"R1\",\"partnerCode\":\"wangsu\"}}}");
		int before = count(ROOM);
		rows.get(1).performClick();
		assertNotNull(nth(ROOM, before, 1000));
		// The detail is fetched, but awaitStarted waits its full ~5 s and finds nothing started.
		assertNull(awaitStarted());
	}

	@Test
	public void theRouterOpensTheLiveCentreWithTheCountsOfItsSource() throws Exception {
		// Route code 16 opens LiveCenterActivity; the other arguments are unused by this route.
		UtilTools.jumpPageFromHome(Robolectric.buildActivity(Activity.class).setup().get(), "16", "", "", "", "", null, null, "", -1);
		Intent started = awaitStarted();
		LiveCenterActivity center = Robolectric.buildActivity(LiveCenterActivity.class, started).setup().visible().get();
		// Waiting for the rows also waits for the count reply, whose one lesson fills the first
		// tab title's %s as "(1)".
		rows(center);
		com.flyco.tablayout.SlidingTabLayout tabs = center.findViewById(R.id.stl_content);
		assertEquals(center.getResources().getStringArray(R.array.live_titles)[0].replace("%s", "(1)"),
				tabs.getTitleView(0).getText().toString());
	}

	@Test
	public void theWorkbenchOpensTheLecturersLivesOnceCameraAndMicrophoneAreGrantedAndTheLecturerEntersHisRoom() throws Exception {
		// The lecturer tile sits under Mine's WorkTable menu, so the reply nests it there.
		Backend.replyJson("/heduapi/common/getMenus", "{\"resultCode\":0,\"data\":[{\"menuCode\":\"AppMineF\",\"children\":"
				+ "[{\"menuCode\":\"WorkTable\",\"children\":[{\"menuCode\":\"teacher.LiveLesson\"}]}]}]}");
		int menus = count("/heduapi/common/getMenus");
		Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().visible();
		// Waits until the main screen has fetched the menus, so the workbench built next finds the
		// lecturer entry.
		assertNotNull(nth("/heduapi/common/getMenus", menus, 2000));
		// Mine's workbench row opens the workbench.
		OperateActivity workbench = Robolectric.buildActivity(OperateActivity.class).setup().visible().get();
		RecyclerView tiles = workbench.findViewById(R.id.recycle_operate);
		await(() -> tiles.getChildCount() > 0);
		View tile = tiles.getChildAt(0);
		assertEquals(workbench.getString(R.string.teacher_living), text(tile, R.id.tv_content_operate_item));
		tile.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.Manifest.permission.CAMERA, shadowOf(workbench).getLastRequestedPermission().requestedPermissions[0]);
		// -1 is PackageManager.PERMISSION_DENIED. The refusal shows a toast explaining the
		// permissions; the only start recorded is the permission request itself, and the lecturer
		// list does not open.
		workbench.onRequestPermissionsResult(103, new String[]{android.Manifest.permission.CAMERA}, new int[]{-1});
		ShadowLooper.idleMainLooper();
		assertEquals(workbench.getString(R.string.teacher_living_permissions), ShadowToast.getTextOfLatestToast());
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Once both camera and microphone are held, the same tile opens the lecturer list with no
		// request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		tile.performClick();
		Intent started = awaitStarted();
		assertEquals(TeacherLiveListActivity.class.getName(), started.getComponent().getClassName());

		int counts = count(LIVE + "get_live_lesson_count");
		int lists = count(LIVE + "get_live_lesson_list");
		TeacherLiveListActivity teacher = Robolectric.buildActivity(TeacherLiveListActivity.class, started).setup().visible().get();
		List<View> rows = rows(teacher);
		// The lecturer's list and counts send source=2, against source=1 for learners.
		assertTrue(nth(LIVE + "get_live_lesson_count", counts, 1000).query.contains("source=2"));
		assertTrue(nth(LIVE + "get_live_lesson_list", lists, 1000).query.contains("source=2"));
		// The second tab's title carries the count of one lecture, shown as "(1)".
		assertEquals(teacher.getResources().getStringArray(R.array.teacher_live_titles)[1].replace("%s", "(1)"),
				((com.flyco.tablayout.SlidingTabLayout) teacher.findViewById(R.id.stl_content)).getTitleView(1).getText().toString());
		// The lecturer enters his room in the lecturer's role.
		int params = count(PARAMS);
		rows.get(0).performClick();
		assertEquals(LiveWebViewActivity.class.getName(), awaitStarted().getComponent().getClassName());
		String urlParams = java.net.URLDecoder.decode(nth(PARAMS, params, 1000).query, "UTF-8");
		// The lecturer enters with userRole 2, where a learner enters with userRole 1.
		assertTrue(urlParams, urlParams.contains("\"userRole\":\"2\""));
	}
}
