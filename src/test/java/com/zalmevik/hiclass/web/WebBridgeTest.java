/*
 * Drives the H5 container WebViewActivity and the JavascriptFunction bridge its page exposes,
 * against the shared backend server. Before each test, openAPage initialises the app, logs a user
 * in, opens the index page through openH5Url, builds the started container from that intent, and
 * takes the bridge from the page's CustomWebView. Tests then call bridge methods directly, as page
 * script would. They check the intents started, the page's finishing and screen state, and the
 * stored session values.
 */
package com.zalmevik.hiclass.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MineCertActivity;
import com.zalmevik.hiclass.activity.MyPointsActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.WebSessionUtil;
import com.zalmevik.hiclass.view.CustomWebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import standin.StandInServer;

/** The H5 container WebViewActivity and the bridge its pages call ("vodwebapp"). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
	private StandInServer server;
	private Application app;
	private WebViewActivity page;
	private JavascriptFunction js;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void openAPage() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		// The app is initialised and the user logged in before the page opens, so the bridge's
		// session getters see this user.
		HiClassApp.getInstance().applicationInit(app, new Config());
		Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		UtilTools.openH5Url(app, server.baseUrl() + "/mweb/index.html");
		// getNextStartedActivity removes the intent that openH5Url started. Building the Activity
		// from it hands the page that intent's extras.
		page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		js = ((CustomWebView) page.findViewById(R.id.customWebView)).getJavascriptFunction();
	}


	@Test
	public void sessionValuesAreTheLoggedInUsers() {
		assertEquals("standin-token", js.getToken());
		// The customer id is compared as a string, because the bridge returns it as text while
		// SPUtil holds a number.
		assertEquals(String.valueOf(SPUtil.getInstance().getCustomerId()), js.getCustomerId());
		assertEquals(SPUtil.getInstance().getCustomerName(), js.getCustomName());
		assertEquals(340104, js.getAppVersionCode());
		assertEquals(app.getPackageName(), js.getAppPackageName());
	}

	@Test
	public void navigationOpensPagesScreensAndTheBrowser() {
		js.openH5Url(server.baseUrl() + "/mweb/other.html");
		// openH5Url is recorded on the application, while openMyPoints and openBrowser are
		// recorded on the page. Each must be read from the queue where it landed, and reading an
		// intent removes it.
		Intent h5 = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), h5.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/mweb/other.html", h5.getStringExtra("KEY_URL"));

		js.openMyPoints();
		assertEquals(MyPointsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		js.openBrowser("https://m.example/news");
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://m.example/news"), browser.getData());

		js.finish();
		assertTrue(page.isFinishing());
	}

	@Test
	public void nativePagesByTypeAndTheirErrors() {
		// startNativePage returns 0 after starting the screen for a known type, 1 for an unknown
		// type, and 2 when the argument is not JSON.
		assertEquals(0, js.startNativePage("{\"type\":3}"));
		assertEquals(MineCertActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, js.startNativePage("{\"type\":99}"));
		assertEquals(2, js.startNativePage("not json"));
	}

	@Test
	public void pageControlBackScreenAndSessionStorage() throws Exception {
		// After back is intercepted with a callback name, a back press leaves the page open.
		js.interceptSysBack(1, "onBack");
		page.onBackPressed();
		assertFalse(page.isFinishing());

		js.screenAlwaysOn(1);
		// The keep-screen-on change is posted to the main looper, so the looper is drained before
		// the flag is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.findViewById(R.id.customWebView).getKeepScreenOn());
		// Starting from portrait makes the switch to landscape by rotateScreen(0) observable.
		page.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		js.rotateScreen(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

		// The value is stored exactly as given, including its quotes.
		js.setNativeSessionStorage("draft", "\"kept\"");
		assertEquals("\"kept\"", WebSessionUtil.getSession("draft"));
	}

	@Test
	public void startLoginEndsTheSessionAndShareSendsTheText() throws Exception {
		// The share offers WeChat only, so the device has it.
		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		send.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, send);
		js.experienceShare("Title", "Body", "https://m.example/x");
		Intent chooser = shadowOf(page).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(weChat, share.getComponent());
		assertEquals("Title\nBody\nhttps://m.example/x", share.getStringExtra(Intent.EXTRA_TEXT));

		// startLogin leaves an empty token and finishes the page.
		js.startLogin();
		assertEquals("", SPUtil.getInstance().getToken());
		assertTrue(page.isFinishing());
	}

	@Test
	public void shareWithNeitherMessagingAppOffersTheSystemChooser() {
		// With a null link, the text has only the title and body lines.
		js.experienceShare("Title", "Body", null);
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Title\nBody", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
