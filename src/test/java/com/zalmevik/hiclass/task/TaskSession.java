package com.zalmevik.hiclass.task;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** The task area's way in: the host's schoolLogin, then the main screen the login opens. */
final class TaskSession {
	private TaskSession() {
	}

	static StandInServer server() throws IOException {
		return Backend.shared();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Logs in as the uni-app host does and returns the intent it starts (the main screen). */
	static Intent login() throws InterruptedException {
		return Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
	}

	/** The main screen, on the bottom tab titled as given once the server's nav is shown. */
	static MainViewPagerActivity mainOnTab(Intent main, String title) throws InterruptedException {
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
		View[] tab = new View[1];
		await(() -> activity.findViewById(R.id.loading_view_ll).getVisibility() == View.GONE
				&& (tab[0] = tab(activity, title)) != null);
		tab[0].performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static View tab(Activity activity, String title) {
		ViewGroup tabs = activity.findViewById(R.id.tabContainer);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			View tab = tabs.getChildAt(i);
			if (title.equals(((TextView) tab.findViewById(R.id.tab_tv_text)).getText().toString())) {
				return ((ViewGroup) tab).getChildAt(0);
			}
		}
		return null;
	}

	/** The list's row at this adapter position, after laying the list out tall enough to hold it. */
	static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 2400);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** The next Activity the app starts, or null. */
	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
