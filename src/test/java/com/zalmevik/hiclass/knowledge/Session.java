package com.zalmevik.hiclass.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.Backend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;
import standin.StandInServer;

/** The knowledge tests' shared steps: the way in (schoolLogin) and following started screens. */
final class Session {
	static StandInServer server;
	static Activity page;
	private static int since;

	private Session() {
	}

	/** Logs in as the uni-app host does and leaves the host page as the context to start from. */
	static void login() throws IOException, InterruptedException {
		server = Backend.shared();
		since = server.requests().size();
		page = Robolectric.buildActivity(Activity.class).setup().get();
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("1001", "host-token", "{}", new JsCallback());
		await(() -> next() != null);
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	/** The latest request to the path since login, waited for up to a second; null when none came. */
	static StandInServer.Request latest(String path) throws InterruptedException {
		StandInServer.Request[] found = new StandInServer.Request[1];
		for (int i = 0; i < 50 && found[0] == null; i++) {
			List<StandInServer.Request> all = server.requests();
			for (StandInServer.Request r : all.subList(since, all.size())) {
				found[0] = r.path.equals(path) ? r : found[0];
			}
			Thread.sleep(found[0] == null ? 20 : 0);
		}
		return found[0];
	}

	/** The latest request to the path whose query or body holds part, waited for; null when none came. */
	static StandInServer.Request request(String path, String part) throws InterruptedException {
		StandInServer.Request[] found = new StandInServer.Request[1];
		await(() -> {
			StandInServer.Request r = Backend.latest(path, 0);
			found[0] = r != null && (r.query + r.bodyText()).contains(part) ? r : null;
			return found[0] != null;
		});
		return found[0];
	}

	static Intent next() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the next Activity the program started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Class<T> type) throws InterruptedException {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = next()) != null);
		if (started[0] == null || !type.getName().equals(started[0].getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started " + started[0]);
		}
		return Robolectric.buildActivity(type, started[0]).setup().get();
	}

	/** The texts of a list's laid-out rows, each row's TextViews joined by "|". */
	static List<String> rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(out.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
