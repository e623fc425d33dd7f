package com.zalmevik.hiclass.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ColumnActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.MessageCenterActivity;
import com.zalmevik.hiclass.util.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import standin.StandInServer;

/** The main shell (bottom tabs, start-up batch, back) and the home tab's content. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String VENDER = "/heduapi/pub/getVenderParams";
	static final String TODO = "/1.0/app/train/taskCenter/list";
	private StandInServer server;
	private Thread.UncaughtExceptionHandler handler;
	private Intent main;

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		handler = Thread.getDefaultUncaughtExceptionHandler();
		main = Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		server.requests().clear();
	}

	@After
	public void tearDown() throws IOException {
		Backend.reply(VENDER + ".json", null);
		Backend.reply(TODO + ".json", null);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static StringBuilder dump(View root, StringBuilder b) {
		b.append(root.getClass().getSimpleName()).append(root.isShown() ? "+" : "-").append(root.getWidth()).append("x").append(root.getHeight());
		if (root instanceof TextView) b.append("'").append(((TextView) root).getText()).append("'");
		b.append("\n");
		if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) dump(((ViewGroup) root).getChildAt(i), b);
		return b;
	}

	private MainViewPagerActivity open() throws InterruptedException {
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
		View root = activity.getWindow().getDecorView();
		Backend.await(() -> find(root, "推荐课程") != null);
		return activity;
	}

	private static String started() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void theShellSwitchesTabsAndRunsTheStartUpBatch() throws Exception {
		Backend.replyJson(VENDER, "{\"resultCode\":0,\"data\":[{\"code\":\"livePlaybackInterval\",\"content\":\"45\"}],"
				+ "\"params\":{\"payDomainName\":\"" + server.baseUrl() + "\"}}");
		MainViewPagerActivity activity = open();
		assertNotNull(server.awaitRequest(VENDER, 2000));
		assertNotNull(server.awaitRequest("/payorder/query/getPollPolicy", 2000));
		assertNotNull(server.awaitRequest("/heduaiapi/face_recognition_strategy/get", 2000));
		assertNotNull(server.awaitRequest("/upgrade/check_app_version", 2000));
		Backend.await(() -> SPUtil.getInstance().getPayQueryPollPolicy().contains("maxQueryMinutes"));
		assertEquals(45, SPUtil.getInstance().getLivepPlaybackInterval());
		assertEquals(server.baseUrl(), SPUtil.getInstance().getPayDomain());

		ViewPager pager = activity.findViewById(R.id.vp_essence);
		ViewGroup tabs = activity.findViewById(R.id.tabContainer);
		((ViewGroup) tabs.getChildAt(3)).getChildAt(0).performClick();
		assertEquals(3, pager.getCurrentItem());
		((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
		assertEquals(0, pager.getCurrentItem());
		// As a library in the host (Config.isUseLibConfig), one back press leaves.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theHomeTabShowsColumnsAndOpensTheirPages() throws Exception {
		MainViewPagerActivity activity = open();
		View root = activity.getWindow().getDecorView();
		TextView count = activity.findViewById(R.id.tv_home_msg_count);
		Backend.await(() -> count.isShown());
		assertEquals("2", count.getText().toString());
		assertNotNull(dump(root, new StringBuilder()).toString(), find(root, "培训"));
		assertNotNull(find(root, "学习排行"));

		find(root, "培训").performClick();
		assertEquals("com.zalmevik.hiclass.activity.TrainingAllActivity", started());
		activity.findViewById(R.id.iv_home_msg).performClick();
		assertEquals(MessageCenterActivity.class.getName(), started());
	}
}
