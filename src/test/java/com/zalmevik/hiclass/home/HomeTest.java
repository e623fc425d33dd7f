package com.zalmevik.hiclass.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ju.lib.datareport.ReporterTest;
import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ColumnActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.MessageCenterActivity;
import com.zalmevik.hiclass.util.SPUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import standin.StandInServer;

/** The main shell (bottom tabs, start-up batch, back) and the home tab's content. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	static final String VENDER = "/heduapi/pub/getVenderParams";
	/**
	 * Task-centre list path, whose reply feeds the home to-do row; reset by tearDown.
	 */
	static final String TODO = "/1.0/app/train/taskCenter/list";
	/**
	 * Path the business reports are posted to; reported() reads only posts to it.
	 */
	static final String REPORT = "/report/business";
	private StandInServer server;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();
	/**
	 * Intent returned by the login, used to start the main screen the way login does.
	 */
	private Intent main;

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		main = Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get());
		// Login traffic is dropped so awaitRequest and reported() see only requests from the test
		// itself.
		server.requests().clear();
	}

	@After
	public void tearDown() throws IOException {
		// Hands null to Backend.reply for both overridable paths after every test so one test's
		// reply cannot reach another test on the shared server.
		Backend.reply(VENDER + ".json", null);
		Backend.reply(TODO + ".json", null);
	}

	/** The view showing text in the home list's row at position, scrolled into view. */
	private static View row(RecyclerView rows, int position, String text) {
		// scrollToPosition only requests a layout; measuring at the list's current size with
		// EXACTLY specs and laying it out in place runs that layout now. Without it
		// findViewHolderForAdapterPosition can return null for an off-screen row and the helper
		// throws.
		rows.scrollToPosition(position);
		rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
		rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
		return Backend.find(rows.findViewHolderForAdapterPosition(position).itemView, text, true);
	}

	private MainViewPagerActivity open() throws InterruptedException {
		MainViewPagerActivity activity = Robolectric.buildActivity(MainViewPagerActivity.class, main).setup().get();
		View root = activity.getWindow().getDecorView();
		// "推荐课程" appears only after the home data has been bound, so returning earlier would hand
		// tests an empty list.
		Backend.await(() -> Backend.find(root, "推荐课程", true) != null);
		return activity;
	}

	private static String started() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next = shadowOf(app).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns, so each call sees a newer start,
		// or null when nothing was started since.
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The event codes of the business reports posted to the stand-in (the address its report strategy gives). */
	private Set<String> reported() {
		Set<String> codes = new HashSet<>();
		for (StandInServer.Request post : server.requests()) {
			try {
				// Only posts to REPORT are decoded; any other request yields an empty batch and
				// adds no codes.
				JSONArray batch = post.path.equals(REPORT) ? ReporterTest.batch(post.body) : new JSONArray();
				for (int i = 0; i < batch.length(); i++) {
					codes.add(batch.getJSONObject(i).getString("eventcode"));
				}
			} catch (Exception e) {
				// A body that fails to decode fails the test instead of being skipped, which could
				// otherwise hide a missing event.
				throw new IllegalStateException(e);
			}
		}
		return codes;
	}

	@Test
	public void theShellSwitchesTabsAndRunsTheStartUpBatch() throws Exception {
		Backend.replyJson(VENDER, "{\"resultCode\":0,\"data\":[{\"code\":\"livePlaybackInterval\",\"content\":\"45\"}],"
				+ "\"params\":{\"payDomainName\":\"" + server.baseUrl() + "\"}}");
		MainViewPagerActivity activity = open();
		// The four start-up requests are each awaited for up to 2000 ms, in any order they were
		// sent.
		assertNotNull(server.awaitRequest(VENDER, 2000));
		assertNotNull(server.awaitRequest("/payorder/query/getPollPolicy", 2000));
		assertNotNull(server.awaitRequest("/heduaiapi/face_recognition_strategy/get", 2000));
		assertNotNull(server.awaitRequest("/upgrade/check_app_version", 2000));
		// The poll policy is stored after its own reply arrives, so the test waits for it rather
		// than reading it at once.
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
		RecyclerView rows = activity.findViewById(R.id.rvMovieList);
		// The to-do list (the task centre's current tasks) comes in as row 1, before the columns.
		assertEquals(5, rows.getAdapter().getItemCount());
		// The to-do row shows the task's name where it can be seen, not pushed out of the row.
		assertTrue(row(rows, 1, "Safety exam").getGlobalVisibleRect(new Rect()));
		// Row 2 is the training column; its nested label list's first label opens the training
		// overview.
		assertNotNull(row(rows, 2, "培训"));
		RecyclerView labels = rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.movieTypesChild);
		labels.findViewHolderForAdapterPosition(0).itemView.performClick();
		assertEquals("com.zalmevik.hiclass.activity.TrainingAllActivity", started());
		// This call only scrolls row 3 into view and lays it out so the next lookup finds its
		// "all" button.
		row(rows, 3, "推荐课程");
		row(rows, 3, activity.getString(R.string.all)).performClick();
		Intent all = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KnowledgeActivity.class.getName(), all.getComponent().getClassName());
		// The recommended column's "all" opens the knowledge list for column 30, passed as a
		// string extra.
		assertEquals("30", all.getStringExtra("objectId"));
		row(rows, 4, activity.getString(R.string.all)).performClick();
		Intent rank = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ColumnActivity.class.getName(), rank.getComponent().getClassName());
		// Row 4's "all" opens the ranking, selected by COUNT_TYPE 1.
		assertEquals(1, rank.getIntExtra("COUNT_TYPE", 0));
		// Both clicks are reported ("all courses", "ranking"): the stand-in's strategy names them.
		Backend.await(() -> reported().containsAll(Set.of("201007", "201008")));
		assertTrue(reported().containsAll(Set.of("201007", "201008")));
		activity.findViewById(R.id.iv_home_msg).performClick();
		assertEquals(MessageCenterActivity.class.getName(), started());
	}
}
