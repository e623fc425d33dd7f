package com.zalmevik.hiclass.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

/** Steps the Mine tests share: logging in to the Mine tab, opening what a view starts, finding words. */
final class MineSession {
	private MineSession() {
	}

	/** Logs in as the uni-app host does and shows the Mine tab once its profile has loaded. */
	static MainViewPagerActivity mine() throws Exception {
		MainViewPagerActivity main = Robolectric.buildActivity(MainViewPagerActivity.class,
				Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get())).setup().get();
		ViewGroup tabs = main.findViewById(R.id.tabContainer);
		Backend.await(() -> tabs.getChildCount() > 0);
		((ViewGroup) tabs.getChildAt(tabs.getChildCount() - 1)).getChildAt(0).performClick();
		Backend.await(() -> "张三".contentEquals(((TextView) main.findViewById(R.id.tv_my_name)).getText()));
		return main;
	}

	/** Clicks the view and opens the Activity it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(View view) throws Exception {
		assertTrue(view.performClick());
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The words of a list's rows as laid out, each row's texts joined by "|". */
	static String rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 4000);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts(list.getChildAt(i), out);
			out.append('\n');
		}
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
