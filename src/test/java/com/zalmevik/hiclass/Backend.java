package com.zalmevik.hiclass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.logreport.ReportManager;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.HiCloudKey2;
import com.zalmevik.hiclass.util.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import standin.StandInServer;

/**
 * The stand-in backend the HiClass client is pointed at: its base URLs and the key it checks
 * replies with. The client copies that key once (HttpHandler), so the tests share one server over a
 * copy of stubs/server/data, whose replies a test may replace.
 */
public final class Backend {
	private static StandInServer shared;
	private static File data;

	private Backend() {
	}

	/** Puts back, after each test, the uncaught-exception handler the test began with: HiClassApp installs the client's crash handler, which ends the process. */
	public static final class UncaughtHandler extends ExternalResource {
		private Thread.UncaughtExceptionHandler handler;

		@Override
		protected void before() {
			handler = Thread.getDefaultUncaughtExceptionHandler();
		}

		@Override
		protected void after() {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	/** Points the client's base URLs, report strategy host and reply key at the server (before the reports start). */
	public static StandInServer pointAt(StandInServer server) {
		String url = server.baseUrl();
		RequestUtil.sLoginBaseUrl = url;
		RequestUtil.sCommonBaseUrl = url;
		RequestUtil.sPayBaseUrl = url;
		Const.HiClassURL.HI_UPGRADEURL = url;
		Const.HiClassURL.DOC_CDN_URL = url;
		Const.HiClassURL.DOMAIN_UPLOAD = url + "/";
		Const.HiClassURL.mWebBasicUrl = url;
		ReportManager.LOG_DOMAIN_EDU = url;
		HiCloudKey2.publicKey = server.publicKey();
		return server;
	}

	/** The shared server, answering with stubs/server/data's replies alone (earlier tests' replies gone). */
	public static StandInServer shared() throws IOException {
		if (shared == null) {
			data = Files.createTempDirectory("hiclass-data").toFile();
			shared = new StandInServer(data).start();
		}
		try (Stream<Path> files = Files.walk(data.toPath())) {
			files.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(data.toPath())).forEach(p -> p.toFile().delete());
		}
		copy(new File("stubs/server/data").toPath(), data.toPath());
		return pointAt(shared);
	}

	/** Answers the path with this body as it is, unsigned; null goes back to the signed data file. */
	public static void reply(String path, String body) throws IOException {
		File file = new File(data, path);
		if (body == null) {
			file.delete();
		} else {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Answers the path with this JSON, signed. */
	public static void replyJson(String path, String json) throws IOException {
		new File(data, path).getParentFile().mkdirs();
		Files.write(new File(data, path + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** The first TextView under root that reads the text, or null. */
	public static TextView find(View root, CharSequence text) {
		return find(root, text, false);
	}

	/** The first TextView under root that reads the text (a shown one only, when shownOnly), or null. */
	public static TextView find(View root, CharSequence text, boolean shownOnly) {
		if (root instanceof TextView && text.toString().contentEquals(((TextView) root).getText()) && (!shownOnly || root.isShown())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text, shownOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the main looper until done holds (at most 5 s). */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Logs in as the uni-app host does, from the page; the Intent it starts (the main screen) or null. */
	public static Intent logIn(Activity page) throws InterruptedException {
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("1001", "host-token", "{}", new JsCallback());
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The latest request to the path from index from of the server's requests on, or null. */
	public static StandInServer.Request latest(String path, int from) {
		List<StandInServer.Request> requests = shared.requests();
		for (int i = requests.size() - 1; i >= from; i--) {
			if (requests.get(i).path.equals(path)) {
				return requests.get(i);
			}
		}
		return null;
	}
}
