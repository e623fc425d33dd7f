package com.zalmevik.hiclass.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.JsCallback;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.activity.HomeworkListActivity;
import com.zalmevik.hiclass.activity.TrainingAllActivity;
import com.zalmevik.hiclass.activity.TrainingDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Supplier;

import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.share_ali.ShareModule;
import standin.StandInServer;

/** Training centre, online training detail and its stage tasks (jobs 22, 23, 27), reached after the way in. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
	private StandInServer server;
	private Activity page;
	private Application app;
	private Thread.UncaughtExceptionHandler handler;

	@Before
	public void logIn() throws Exception {
		server = Backend.shared();
		handler = Thread.getDefaultUncaughtExceptionHandler();
		app = RuntimeEnvironment.getApplication();
		page = Robolectric.buildActivity(Activity.class).setup().get();
		ShareModule module = new ShareModule();
		module.mUniSDKInstance = new UniSDKInstance(page);
		module.schoolLogin("1001", "host-token", "{}", new JsCallback());
		assertNotNull(await(() -> shadowOf(app).getNextStartedActivity()));
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	static <T> T await(Supplier<T> value) throws InterruptedException {
		T v = null;
		for (int i = 0; i < 100 && (v = value.get()) == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		ShadowLooper.idleMainLooper();
		return v;
	}

	/** The activity the next started intent opens. */
	<T extends Activity> T follow(Class<T> type) throws InterruptedException {
		Intent next = await(() -> shadowOf(app).getNextStartedActivity());
		assertNotNull(next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	static TextView find(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits for a view showing the text, scrolling the lists down as a user does. */
	static TextView show(Activity activity, String text) throws InterruptedException {
		View root = activity.getWindow().getDecorView();
		return await(() -> {
			TextView found = find(root, text);
			if (found == null) {
				scroll(root);
			}
			return found;
		});
	}

	private static void scroll(View root) {
		if (root instanceof RecyclerView) {
			root.scrollBy(0, root.getHeight() / 2);
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				scroll(((ViewGroup) root).getChildAt(i));
			}
		}
	}

	/** Waits for a row showing the text and taps the row, as a user does. */
	static void tapRow(Activity activity, String text) throws InterruptedException {
		View view = show(activity, text);
		assertNotNull(text, view);
		while (!(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AbsListView)) {
			view = (View) view.getParent();
		}
		if (view.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) view.getParent();
			int position = list.getPositionForView(view);
			list.performItemClick(view, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void fromTheTrainingListToAStageHomework() throws Exception {
		page.startActivity(new Intent(page, TrainingAllActivity.class));
		TrainingAllActivity all = follow(TrainingAllActivity.class);
		assertNotNull(server.awaitRequest("/1.0/app/train/taskCenter/trainNum", 1000));
		tapRow(all, "新员工线上培训");

		TrainingDetailActivity detail = follow(TrainingDetailActivity.class);
		assertTrue(server.awaitRequest("/1.0/app/train/online/detailList", 1000).query.contains("trainId=501"));
		tapRow(detail, "岗位实操作业");

		HomeworkListActivity homework = follow(HomeworkListActivity.class);
		StandInServer.Request list = server.awaitRequest("/1.0/app/train/work/list", 1000);
		assertTrue(list.query.contains("workId=601"));
		assertTrue(list.query.contains("trainId=501"));
		assertNotNull(show(homework, "设备点检记录"));
	}
}
