/*
 * Robolectric tests for the competition and community tabs of the main screen, run against a
 * shared local HTTP server whose replies Backend sets per path. setUp replies a three-entry bottom
 * navigation and matching menus, logs in, and keeps the returned intent; each test then starts
 * MainViewPagerActivity from it through openTab, or starts a single activity directly. Results are
 * read in two ways: the rows actually on screen, found by walking the view tree, and the requests
 * the server recorded. await drives the main looper while background replies arrive, and every
 * later assertion relies on it having run first.
 */
package com.zalmevik.hiclass.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CommunityActivity;
import com.zalmevik.hiclass.activity.CompetitionNewsDetailActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.util.LoadUrlThreadPool;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CustomWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Jobs 37 and 38: the competition tab (news, detail, rank lists) and the community tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CompetitionCommunityTest {
	/**
	 * Three entries in this order make tab index 1 the competition tab and index 2 the community
	 * tab, which is what the openTab(1) and openTab(2) calls rely on.
	 */
	private static final String NAV = "/heduapi/app_api/v1.0/course_kld/get_bottom_nav";
	private static final String MENUS = "/heduapi/common/getMenus";
	private static final String PARAMS = "/heduapi/pub/getVenderParams";
	/**
	 * Backend.shared(), used to read back the requests the app sent (awaitRequest, requests()).
	 */
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();
	/**
	 * The intent Backend.logIn returns, used by openTab to start the main screen; setUp asserts it
	 * is not null.
	 */
	private Intent main;

	@Before
	public void setUp() throws Exception {
		// Web pages load one at a time, each waiting for its page to finish, which never happens
		// here: earlier tests' queued loads are dropped so this test's page loads at once.
		LoadUrlThreadPool.shutdownNow();
		// The replies below are set before logIn, so the main screen built later finds them.
		server = Backend.shared();
		Backend.replyJson(NAV, "{\"resultCode\":0,\"data\":{\"navList\":[{\"navCode\":\"SY\",\"name\":\"首页\"},"
				+ "{\"navCode\":\"SSZX\",\"name\":\"赛事\"},{\"navCode\":\"ZDSQ\",\"name\":\"社区\"}]}}");
		Backend.replyJson(MENUS, "{\"resultCode\":0,\"data\":[{\"menuCode\":\"AppHomePageF\"},"
				+ "{\"menuCode\":\"competitionNewsCenter\"},{\"menuCode\":\"knowCommunity\"}]}");
		// logIn gets a plain started Activity as its context.
		main = Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		assertNotNull(main);
	}

	/**
	 * Each pass idles the main looper and then sleeps 50 ms, for at most 100 passes, so the wait
	 * lasts about 5 s. On timeout it returns without failing, so the caller's own assertion
	 * reports the problem. The final idle runs work posted by a reply that arrived during the last
	 * sleep.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The tab strip is filled only after the navigation reply arrives, so this waits for children
	 * before clicking the first child of the chosen tab. It returns without waiting for the tab's
	 * content; the callers wait for that through shownRows or await.
	 */
	private MainViewPagerActivity openTab(int index) throws InterruptedException {
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().visible().get();
		ViewGroup tabs = activity.findViewById(R.id.tabContainer);
		await(() -> tabs.getChildCount() > 0);
		((ViewGroup) tabs.getChildAt(index)).getChildAt(0).performClick();
		return activity;
	}

	/** The texts of the given view in the rows of the list on screen. */
	private static List<String> shownRows(Activity activity, int listId, int textId) throws InterruptedException {
		// The list is cleared on each poll, so only the last full pass's texts are returned; after
		// a timeout it is empty, which then fails the caller's equality check.
		List<String> texts = new ArrayList<>();
		await(() -> {
			texts.clear();
			collect(activity.getWindow().getDecorView(), listId, textId, texts);
			return !texts.isEmpty();
		});
		return texts;
	}

	/**
	 * A single pass with no waiting, for callers that poll for particular content rather than any
	 * content.
	 */
	private static List<String> shownRowsNow(Activity activity, int listId, int textId) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), listId, textId, texts);
		return texts;
	}

	/** The tab strip with a tab of this title. */
	private static SlidingTabLayout rankTabs(View view, String title) {
		// The match is on the second tab's title, so a strip needs at least two tabs. The search
		// is depth-first and returns the first match or null; the caller clicks the match's second
		// tab without a null check.
		if (view instanceof SlidingTabLayout && ((SlidingTabLayout) view).getTabCount() > 1
				&& title.equals(((SlidingTabLayout) view).getTitleView(1).getText().toString())) {
			return (SlidingTabLayout) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SlidingTabLayout found = rankTabs(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, int listId, int textId, List<String> texts) {
		// A hidden view, or one with no area on screen, is skipped along with its whole subtree,
		// so off-screen pager pages add nothing; the tall screen qualifier lets rows fit.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// Only attached children of the matching list are read, so recycled or unbound rows are
		// not counted. Rows without textId, such as other row types, are skipped. A RecyclerView
		// with another id is walked like any other ViewGroup.
		if (view instanceof RecyclerView && view.getId() == listId) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView text = ((ViewGroup) view).getChildAt(i).findViewById(textId);
				if (text != null) {
					texts.add(text.getText().toString());
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), listId, textId, texts);
			}
		}
	}

	@Test
	public void theCompetitionTabShowsNewsWithTheirDetailAndTheRankLists() throws Exception {
		MainViewPagerActivity activity = openTab(1);
		// The titles come from the server's default news reply, since this class sets no news
		// reply for this test.
		assertEquals(List.of("技能大赛决赛名单公布", "大赛规则说明"), shownRows(activity, R.id.rv_content, R.id.tv_title));
		RecyclerView news = activity.findViewById(R.id.rv_content);
		for (int i = 0; i < news.getChildCount(); i++) {
			// The first row that has a title and is on screen is the first news item, whose detail
			// URL is checked below.
			if (news.getChildAt(i).findViewById(R.id.tv_title) != null && news.getChildAt(i).getGlobalVisibleRect(new Rect())) {
				news.getChildAt(i).performClick();
				break;
			}
		}
		// The detail is not started by the tap itself; the application shadow records the intent,
		// and this reads it.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CompetitionNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("https://web-a.example/news/71", detail.getStringExtra("KEY_URL"));
		CompetitionNewsDetailActivity page = Robolectric.buildActivity(CompetitionNewsDetailActivity.class, detail).setup().visible().get();
		assertEquals(page.getString(R.string.competition_news_detail),
				((TextView) page.findViewById(R.id.ct_content).findViewById(R.id.tv_title)).getText().toString());
		// The URL is loaded through LoadUrlThreadPool rather than at once, so getUrl stays null
		// until the queue runs it.
		await(() -> page.getWebView().getUrl() != null);
		assertEquals("https://web-a.example/news/71", page.getWebView().getUrl());

		// competitionPoints shows the user and department ranks: the second tab holds them.
		SlidingTabLayout tabs = activity.findViewById(R.id.stl_content);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		((View) tabs.getTitleView(1).getParent()).performClick();
		View pager = activity.findViewById(R.id.vp_content);
		for (int i = 0; i < 20; i++) { // frames of the pager's scroll to it
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			pager.computeScroll();
		}
		// shownRows reads only on-screen rows, so this passes only after the pager has really
		// scrolled to the rank page.
		List<String> names = shownRows(activity, R.id.rv_ranking_list, R.id.tv_name);
		assertTrue(names.toString(), names.containsAll(List.of("测试用户", "赵一", "钱二")));
		// type=0 is the query of the user rank list.
		assertTrue(server.awaitRequest("/heduapi/points/ranking", 1000).query.contains("type=0"));
		// The department list, the rank page's second tab.
		SlidingTabLayout ranks = rankTabs(activity.getWindow().getDecorView(), activity.getString(R.string.dept_rank));
		((View) ranks.getTitleView(1).getParent()).performClick();
		// The same scroll frames, for the inner pager that sits beside the rank tab strip in the
		// same parent.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			((View) ranks.getParent()).findViewById(R.id.vp_content).computeScroll();
		}
		List<String> depts = new ArrayList<>();
		// This polls for a department name instead of using shownRows, which would return at once
		// with the user rows still on screen.
		await(() -> {
			depts.clear();
			depts.addAll(shownRowsNow(activity, R.id.rv_ranking_list, R.id.tv_name));
			return depts.contains("生产部");
		});
		assertTrue(depts.toString(), depts.containsAll(List.of("研发部", "生产部", "质量部")));
		// type=1 is the query the department list sends.
		assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/heduapi/points/ranking") && r.query.contains("type=1")));
	}

	@Test
	public void withoutRankListsOnlyTheNewsShowAndNoNewsSaysSo() throws Exception {
		// An empty parameter list removes the rank lists; together with an empty news list, the
		// only row is the empty-state row holding tv_none.
		Backend.replyJson(PARAMS, "{\"resultCode\":0,\"data\":[]}");
		Backend.replyJson("/heduapi/news/list", "{\"resultCode\":0,\"data\":{\"totalNum\":0,\"newsList\":[]}}");
		MainViewPagerActivity activity = openTab(1);
		List<String> none = shownRows(activity, R.id.rv_content, R.id.tv_none);
		assertEquals(List.of(activity.getString(R.string.no_competition_news)), none);
		// (The competition fragment's stl_content is the first on the page.)
		assertEquals(View.GONE, activity.findViewById(R.id.stl_content).getVisibility());
	}

	@Test
	public void aReplyWithoutTheCompetitionEntryStillShowsTheNews() throws Exception {
		// The parameter list is not empty, but it lacks the entry that enables the ranks, so the
		// rank tabs stay hidden.
		Backend.replyJson(PARAMS, "{\"resultCode\":0,\"data\":[{\"code\":\"livePlaybackInterval\",\"content\":\"30\"}]}");
		MainViewPagerActivity activity = openTab(1);
		assertEquals(List.of("技能大赛决赛名单公布", "大赛规则说明"), shownRows(activity, R.id.rv_content, R.id.tv_title));
		assertEquals(View.GONE, activity.findViewById(R.id.stl_content).getVisibility());
	}

	@Test
	public void theCommunityTabShowsTheForumAndUploadsThePicturesThePageAsksFor() throws Exception {
		MainViewPagerActivity activity = openTab(2);
		CustomWebView web = activity.findViewById(R.id.customWebView);
		await(() -> web.getUrl() != null);
		assertTrue(web.getUrl(), web.getUrl().endsWith("/forum#/home"));
		// The permissions are granted before the bridge call, so the call goes straight to the
		// picker instead of a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The forum page asks for pictures through its JS bridge.
		web.getJavascriptFunction().uploadImg("{\"type\":2,\"funcName\":\"onImgs\",\"category\":1,\"imgLimitCount\":3}");
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.zhihu.matisse.MatisseActivity", picker.getComponent().getClassName());
		// A small file in the cache directory; only its path is handed back to the screen.
		java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		java.nio.file.Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		Intent picked = new Intent().putStringArrayListExtra("extra_result_selection_path",
				new ArrayList<>(List.of(picture.getPath())));
		// The result is delivered by hand, because no picker activity runs under Robolectric.
		activity.onActivityResult(107, Activity.RESULT_OK, picked);
		// The upload runs off the main thread, so this waits up to 3 s for the server to receive
		// it.
		StandInServer.Request upload = server.awaitRequest("/heduapi/pub_api/v1.0/file/upload", 3000);
		assertNotNull(upload);
		assertEquals("POST", upload.method);
		View waiting = activity.findViewById(R.id.uploadWaiting);
		// The waiting overlay is hidden again once the upload's reply has been handled.
		await(() -> waiting.getVisibility() == View.GONE);
		assertEquals(View.GONE, waiting.getVisibility());

		// Back with no page behind the forum's first page leaves the screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theCommunityTabUploadsTheVideoThePageHasTheCameraRecord() throws Exception {
		MainViewPagerActivity activity = openTab(2);
		CustomWebView web = activity.findViewById(R.id.customWebView);
		await(() -> web.getUrl() != null);
		// The camera permission is granted up front, so the bridge call starts the capture
		// directly.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
		// A device's public Movies folder lies in its external storage, where the FileProvider's paths reach.
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
		web.getJavascriptFunction().uploadImg("{\"type\":1,\"funcName\":\"onVideo\",\"category\":1,\"mediaType\":1}");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
		// Requests are counted beforehand, so Backend.latest considers only those sent after the
		// capture result.
		int before = server.requests().size();
		// An empty result intent: the screen uploads the file it prepared when it started the
		// capture.
		activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		await(() -> Backend.latest("/heduapi/pub_api/v1.0/file/upload", before) != null);
		assertNotNull(Backend.latest("/heduapi/pub_api/v1.0/file/upload", before));
	}

	@Test
	public void aCaptureAnsweredToACommunityRecreatedAfterItsProcessDiedIsDropped() throws Exception {
		// Built directly, so no capture was started from this instance, as after being recreated;
		// the result must not start an upload or show the waiting overlay.
		CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
		community.onActivityResult(103, Activity.RESULT_OK, new Intent());
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, community.findViewById(R.id.uploadWaiting).getVisibility());
	}

	@Test
	public void theRouterOpensTheCommunityWhoseBackGoesBackInsideThePageFirst() throws Exception {
		// Route code 32 goes to CommunityActivity; the empty and null arguments are unused by this
		// route.
		UtilTools.jumpPageFromHome(Robolectric.buildActivity(Activity.class).setup().get(), "32", "", "", "", "", null, null, "", -1);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CommunityActivity.class.getName(), started.getComponent().getClassName());
		CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class, started).setup().visible().get();
		CustomWebView web = community.findViewById(R.id.customWebView);
		await(() -> web.getUrl() != null);
		String home = web.getUrl();
		assertTrue(home, home.endsWith("/forum#/home"));
		// The forum opens a post in the page itself.
		android.webkit.WebView page = (android.webkit.WebView) web.getView();
		shadowOf(page).pushEntryToHistory(home);
		shadowOf(page).pushEntryToHistory(home.replace("#/home", "#/detail/9"));
		// The first press goes back inside the page (one goBack) and keeps the screen; the second
		// press, with the page back at its first entry, finishes it.
		community.onBackPressed();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertTrue(!community.isFinishing());
		community.onBackPressed();
		assertTrue(community.isFinishing());
	}
}
