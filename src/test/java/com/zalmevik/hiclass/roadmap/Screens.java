package com.zalmevik.hiclass.roadmap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;


/** The way in for the roadmap, sequence and instructor tests: the host's login, then the main screen. */
final class Screens {
	private Screens() {
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// The clock moves on so that frames run: the pagers create their pages when laid out.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** After Backend.shared(): logs in as the uni-app host does and opens the main screen with these bottom tabs and menus. */
	static MainViewPagerActivity main(String navJson, String menusJson) throws Exception {
		if (navJson != null) {
			Backend.replyJson("/heduapi/app_api/v1.0/course_kld/get_bottom_nav", navJson);
			Backend.replyJson("/heduapi/common/getMenus", menusJson);
		}
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Intent main = Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		// HiClassApp installs the client's crash handler, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		return Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
	}

	/** The first view under root that passes the test, depth first. */
	static View find(View root, Predicate<View> test) {
		if (test.test(root)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View withText(View root, String text) {
		return find(root, v -> v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText()));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
