/*
 * Checks the login path that starts at the host's ShareModule.schoolLogin. It covers the login
 * request sent to the shared server, the saved token, the started main screen and its tabs, a
 * failed login's toast, an expired token's handling, and that a nav reply with a removed or broken
 * signature leaves the default tabs. Backend.shared restores the server's stock replies before
 * each test. tearDown also drops the login and nav overrides a test may write.
 */
package com.zalmevik.hiclass;

import static com.zalmevik.hiclass.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.model.NavListBean;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;
import standin.StandInServer;

/** The way in: the uni-app host's ShareModule.schoolLogin, the third-party login and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WayInTest {
	/**
	 * Request paths whose replies the tests override or inspect.
	 */
	private static final String LOGIN = "/acc/int/acc/third_sign_in";
	private static final String NAV = "/heduapi/app_api/v1.0/course_kld/get_bottom_nav";
	private StandInServer server;
	private Activity page;
	/**
	 * HiClassApp installs a crash handler that ends the process, so the default handler from
	 * before each test is restored.
	 */
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws IOException {
		server = Backend.shared();
		page = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() throws IOException {
		Backend.reply(LOGIN, null);
		Backend.reply(NAV, null);
	}

	/**
	 * Returns the started Intent, or null when a toast appears first. await stops on either, so a
	 * failed login does not wait out the full 5 s.
	 */
	private Intent schoolLogin() throws InterruptedException {
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("1001", "host-token", "{\"from\":\"uni\"}", new JsCallback());
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
				|| ShadowToast.getTextOfLatestToast() != null);
		return started[0];
	}

	private static List<String> tabs(Activity activity) {
		// Collects the tab labels in container order.
		ViewGroup container = activity.findViewById(R.id.tabContainer);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView text = container.getChildAt(i).findViewById(R.id.tab_tv_text);
			titles.add(text.getText().toString());
		}
		return titles;
	}

	@Test
	public void schoolLoginOpensTheMainScreenWithTheNavTabs() throws Exception {
		Intent main = schoolLogin();
		StandInServer.Request login = server.awaitRequest(LOGIN, 1000);
		// The body carries key=value pairs. userId and thirdToken come from schoolLogin's
		// arguments, and thirdPlatformId is 1201.
		assertTrue(login.bodyText().contains("thirdPlatformId=1201"));
		assertTrue(login.bodyText().contains("userId=1001"));
		assertTrue(login.bodyText().contains("thirdToken=host-token"));
		// The saved token is the one carried in the server's login reply.
		assertEquals("standin-token", SPUtil.getInstance().getToken());
		assertEquals(MainViewPagerActivity.class.getName(), main.getComponent().getClassName());

		// Robolectric only records the start, so the Intent is built into an activity here.
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
		// Tabs appear once the nav reply is handled, so the test waits until the container has
		// children.
		await(() -> ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildCount() > 0);
		assertEquals(List.of("首页", "直播", "学习", "我的"), tabs(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.loading_view_ll).getVisibility());
	}

	@Test
	public void aFailedLoginToastsAndStays() throws Exception {
		// replyJson signs the reply, so the client reads resultCode 1 as a failed login rather
		// than refusing an unsigned reply.
		Backend.replyJson(LOGIN, "{\"resultCode\":1,\"errorCode\":202001,\"errorDesc\":\"bad token\"}");
		Intent started = schoolLogin();
		assertNull(started);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
	}

	@Test
	public void anExpiredTokenReachesTheListenerAndDropsTheCallback() throws Exception {
		assertNotNull(schoolLogin());
		// Clears the login's toasts so the await below stops on the expired-token toast only.
		ShadowToast.reset();
		Backend.replyJson(NAV, "{\"resultCode\":1,\"tokenErrorCode\":1}");
		List<String> answers = new ArrayList<>();
		RequestUtil.getInstance().getHomeNav(null, new RequestUtil.RequestCallback<NavListBean>() {
			@Override
			public void success(NavListBean data) {
				answers.add("success");
			}

			@Override
			public void fail(int code, String message) {
				answers.add("fail " + code);
			}
		});
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(page.getString(R.string.token_expired), ShadowToast.getTextOfLatestToast());
		// Neither success nor fail runs, and the stored token is cleared.
		assertTrue(answers.isEmpty());
		assertTrue(TextUtils.isEmpty(SPUtil.getInstance().getToken()));
	}

	@Test
	public void unsignedAndTamperedRepliesAreRefused() throws Exception {
		Intent main = schoolLogin();
		// Reads the signed nav reply straight from the server, to build two bad variants from it.
		String signed = new String(new URL(server.baseUrl() + NAV).openStream().readAllBytes(), StandardCharsets.UTF_8);
		// The default tabs are three strings, while the server's reply gives four.
		List<String> defaults = List.of(page.getString(R.string.main_home_text), page.getString(R.string.main_task_text),
				page.getString(R.string.main_mine_text));
		// The first variant cuts everything from signatureServer on and closes the object, so it
		// is unsigned. The second swaps a tab title, so the signature no longer matches.
		for (String reply : List.of(signed.substring(0, signed.indexOf(",\"signatureServer\"")) + "}",
				signed.replace("\"直播\"", "\"广告\""))) {
			Backend.reply(NAV, reply);
			// A new activity each time makes each variant load the nav afresh.
			MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
			await(() -> ((ViewGroup) activity.findViewById(R.id.tabContainer)).getChildCount() > 0);
			// The nav reply is dropped: the tabs are the defaults.
			assertEquals(defaults, tabs(activity));
		}
	}
}
