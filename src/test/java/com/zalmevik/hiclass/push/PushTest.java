package com.zalmevik.hiclass.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.activity.CertDetailActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Push in the client: the deep-link and vendor-channel entries. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String MANAGE_MESSAGE = "/heduapi/app_api/v1.0/course_kld/manage_message";
	private StandInServer server;
	private int earlier;
	private Application app;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		// Backend.latest is given this index so that only requests made during the test are
		// matched.
		earlier = server.requests().size();
		app = RuntimeEnvironment.getApplication();
		HiClassApp.getInstance().applicationInit(app, new Config());
	}


	private static Activity open(Class<? extends Activity> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void aDetailsLinkOpensItsPageAndMarksTheMessageRead() throws Exception {
		Activity entry = open(MessageEntryActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("hiclass://details?type=3&pageId=88&msgId=5")));
		// Type 3 opens CertDetailActivity, with pageId passed on as the string extra
		// EMPLOYEE_CERTID, "88" here.
		Intent cert = shadowOf(entry).getNextStartedActivity();
		assertEquals(CertDetailActivity.class.getName(), cert.getComponent().getClassName());
		assertEquals("88", cert.getStringExtra("EMPLOYEE_CERTID"));
		// The entry only forwards and then finishes itself.
		assertTrue(entry.isFinishing());
		Backend.await(() -> Backend.latest(MANAGE_MESSAGE, earlier) != null);
		// msgId 5 is sent in the form body as messageIds=5.
		assertTrue(Backend.latest(MANAGE_MESSAGE, earlier).bodyText().contains("messageIds=5"));

		// An H5 link keeps its own query.
		entry = open(MessageEntryActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("hiclass://details?type=31&jumpUrl=https://m.example/a?x=1&y=2")));
		// Type 31 opens WebViewActivity. Standard URI parsing would read y after jumpUrl as a
		// separate query parameter of the link, yet the whole value with both x and y reaches
		// KEY_URL.
		Intent h5 = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), h5.getComponent().getClassName());
		assertEquals("https://m.example/a?x=1&y=2", h5.getStringExtra("KEY_URL"));
	}

	@Test
	public void aVendorChannelNotificationStartsItsLinkInThisApp() {
		// The extra is a JSON object whose juId value is itself a JSON string, escaped a second
		// time, holding startupType, startupUrl and packageName.
		Intent tap = new Intent(app, ThirdParterEntryActivity.class).putExtra(ThirdParterEntryActivity.EXTRA_KEY,
				"{\"juId\":\"{\\\"startupType\\\":1,\\\"startupUrl\\\":\\\"hiclass://details?type=3&pageId=9\\\",\\\"packageName\\\":\\\"other\\\"}\"}");
		Activity entry = open(ThirdParterEntryActivity.class, tap);
		Intent link = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("hiclass://details?type=3&pageId=9"), link.getData());
		// The started intent is pinned to this app's package even though packageName in the extra
		// names another.
		assertEquals(app.getPackageName(), link.getPackage());
		assertTrue(entry.isFinishing());
	}
}
