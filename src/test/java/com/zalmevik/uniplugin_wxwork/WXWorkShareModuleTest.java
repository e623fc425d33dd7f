/*
 * Exercises WXWorkShareModule and WWApiEntryActivity under Robolectric with native graphics, so
 * PNG encoding and decoding give real pixels and sizes. Each test gets a fresh Activity and module
 * from setUp. installWeCom registers the WECOM package and a launcher activity in the shadow
 * package manager, and tests that skip it see that package as absent. share sends one fixed
 * mini-program request and polls until the JsCallback answers. sentMessage then takes the intent
 * that was started and checks the fields every share carries. The tests cover the error codes that
 * come back while nothing is started, launching, thumbnail limits for file, loopback HTTP and
 * missing images, and the entry activity's reply handling.
 */
package com.zalmevik.uniplugin_wxwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalmevik.JsCallback;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WXWorkShareModuleTest {
	/**
	 * Package name that installWeCom registers and that every sent share intent must target.
	 */
	private static final String WECOM = "com.tencent.wework";

	private Activity activity;
	private WXWorkShareModule module;

	@Before
	public void setUp() {
		// setup() takes the Activity through create, start and resume, and shadowOf(activity)
		// records each Activity started on it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new WXWorkShareModule();
		// The field is assigned directly so the module's calls run against this Activity, whose
		// started intents the tests read back.
		module.mUniSDKInstance = new UniSDKInstance(activity);
	}

	/**
	 * Registers the package plus an ACTION_MAIN/CATEGORY_LAUNCHER filter on WECOM + ".Launch", so
	 * a launch-intent lookup resolves to that component, as openWXWorkLaunchesIt checks.
	 */
	private void installWeCom() {
		PackageInfo info = new PackageInfo();
		info.packageName = WECOM;
		shadowOf(activity.getPackageManager()).installPackage(info);
		ComponentName launcher = new ComponentName(WECOM, WECOM + ".Launch");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(launcher, filter);
	}

	/** A photo-like 600x600 PNG: random noise, so its thumbnail needs the quality steps. */
	private static byte[] noisePng() {
		// Seed 1 makes the noise, and so every PNG and thumbnail size, the same on each run.
		Random random = new Random(1);
		int[] pixels = new int[600 * 600];
		for (int i = 0; i < pixels.length; i++) {
			// Alpha is forced to 0xFF and the low 24 bits take random RGB, giving opaque pixels
			// that barely compress.
			pixels[i] = 0xFF000000 | random.nextInt(0x1000000);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless and ignores the quality of 100; 600 × 600 × 3 bytes of noise is about 1
		// MB, far over the 32768-byte thumbnail limit.
		Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private JSONObject share(String imageUrl) throws Exception {
		JsCallback js = new JsCallback();
		// imageUrl is spliced into the JSON text unescaped, so it must contain no quotes or
		// backslashes.
		module.shareMiniProgram(com.alibaba.fastjson.JSONObject.parseObject("{\"miniProgramId\":\"gh_1\","
				+ "\"miniProgramPath\":\"pages/index\",\"title\":\"课程\",\"imageUrl\":\"" + imageUrl + "\"}"), js);
		// Sleeps 20 ms and runs pending main-looper tasks up to 200 times, about 4 s in all, and
		// stops as soon as js.answers has an entry.
		for (int i = 0; i < 200 && js.answers.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return new JSONObject(js.last());
	}

	/**
	 * Each call consumes one started intent, so every successful share needs exactly one call. If
	 * nothing was started, sent is null and the first assertion throws a NullPointerException.
	 */
	private Intent sentMessage() {
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WECOM, sent.getPackage());
		assertEquals("gh_1", sent.getStringExtra("username"));
		assertEquals("pages/index", sent.getStringExtra("path"));
		assertEquals("com.zalmevik.mall", sent.getStringExtra("appPkg"));
		return sent;
	}

	@Test
	public void withoutWeComNothingIsSent() throws Exception {
		JsCallback js = new JsCallback();
		module.isWXWorkInstalled(js);
		// Compared as exact text, so key order and spacing in the answer matter.
		assertEquals("{\"installed\":false}", js.last());
		module.openWXWork(js);
		assertEquals(-5, new JSONObject(js.last()).getInt("code"));
		// A null argument gives -1, and a request without miniProgramId gives -3.
		module.shareMiniProgram(null, js);
		assertEquals(-1, new JSONObject(js.last()).getInt("code"));
		module.shareMiniProgram(com.alibaba.fastjson.JSONObject.parseObject("{\"miniProgramPath\":\"p\"}"), js);
		assertEquals(-3, new JSONObject(js.last()).getInt("code"));
		// A complete request with an empty imageUrl gives -5, the same code as openWXWork without
		// the package.
		assertEquals(-5, share("").getInt("code"));
		// None of the calls above started any Activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void openWXWorkLaunchesIt() throws Exception {
		installWeCom();
		JsCallback js = new JsCallback();
		module.isWXWorkInstalled(js);
		assertEquals("{\"installed\":true}", js.last());
		module.openWXWork(js);
		assertEquals(0, new JSONObject(js.last()).getInt("code"));
		Intent launch = shadowOf(activity).getNextStartedActivity();
		// The launch intent names the component registered by installWeCom.
		assertEquals(WECOM + ".Launch", launch.getComponent().getClassName());
	}

	@Test
	public void shareSendsA200pxThumbnailUnder32KbFromFileOrLoopback() throws Exception {
		installWeCom();
		byte[] png = noisePng();
		// Shows the mapping the module uses: "_doc/share/thumb.png" is read from
		// getFilesDir()/share/thumb.png.
		File file = new File(activity.getFilesDir(), "share/thumb.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(png);
		}
		assertEquals(0, share("_doc/share/thumb.png").getInt("code"));
		byte[] thumb = sentMessage().getByteArrayExtra("thumbData");
		// 32768 bytes is 32 × 1024. The noisy source lets the module meet this limit only through
		// its quality steps.
		assertTrue(thumb.length <= 32768);
		Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		// The 600×600 source is scaled to a 200-pixel-wide thumbnail.
		assertEquals(200, decoded.getWidth());

		// Port 0 picks any free port, the backlog is 1 and only the loopback address is bound. The
		// server answers a single connection.
		try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
			Thread serve = new Thread(() -> {
				try (Socket s = server.accept()) {
					// Reads up to 4096 bytes of the request without parsing it, then sends a fixed
					// 200 reply. Exceptions are swallowed, so a failure shows up only through the
					// share assertion below.
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.length
							+ "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
					out.write(png);
				} catch (Exception ignored) {
				}
			});
			serve.start();
			assertEquals(0, share("http://127.0.0.1:" + server.getLocalPort() + "/thumb.png").getInt("code"));
			// The 5 s cap keeps the test from hanging if no connection ever came. Closing the
			// server afterwards ends a blocked accept.
			serve.join(5000);
		}
		// This checks the intent from the HTTP share, the second one started in this test.
		assertTrue(sentMessage().getByteArrayExtra("thumbData").length <= 32768);

		// An image that can't be had falls back to the plain default thumbnail.
		assertEquals(0, share("_doc/missing.png").getInt("code"));
		// For the missing file, the fallback image is read from hdImageData rather than thumbData,
		// and it must be 200 pixels tall.
		thumb = sentMessage().getByteArrayExtra("hdImageData");
		assertEquals(200, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getHeight());
	}

	@Test
	public void entryActivityFinishesOnWeComsReply() {
		// Clears earlier log lines so only this activity's log can match.
		ShadowLog.clear();
		// The reply carries the transaction id t42. The activity must finish during create and log
		// it under its class name.
		Intent reply = new Intent().putExtra("wwapi_transaction", "t42");
		WWApiEntryActivity entry = Robolectric.buildActivity(WWApiEntryActivity.class, reply).create().get();
		assertTrue(entry.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WWApiEntryActivity").stream()
				.anyMatch(l -> l.msg.equals("handleResp: transaction=t42")));

		// Without the transaction extra, the activity does not finish.
		WWApiEntryActivity idle = Robolectric.buildActivity(WWApiEntryActivity.class, new Intent()).create().get();
		assertFalse(idle.isFinishing());
	}
}
