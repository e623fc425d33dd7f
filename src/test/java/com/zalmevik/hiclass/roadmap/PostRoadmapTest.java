/*
 * Robolectric tests at a fixed 360x640 dp xhdpi screen for the post roadmap and the pages it
 * opens. roadmap() opens the main pager through Screens.main with a nav reply whose LX tab and
 * menu codes bring up the map, then waits for a post title to appear. Other tests either open
 * JobDetialsActivity from the intent the map starts, or build it directly with trainPostId and
 * wayId. Replies are the shared server's defaults unless a test overrides one with replyJson.
 * Screens supplies the await, text lookup and next-started-intent helpers.
 */
package com.zalmevik.hiclass.roadmap;

import static com.zalmevik.hiclass.roadmap.Screens.await;
import static com.zalmevik.hiclass.roadmap.Screens.nextStarted;
import static com.zalmevik.hiclass.roadmap.Screens.text;
import static com.zalmevik.hiclass.roadmap.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.JobDetialsActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.SingleFragmentActivity;
import com.zalmevik.hiclass.util.UtilTools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** JOBS 32: the post roadmap (LX tab or router 1002), its more-posts picker and job details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostRoadmapTest {
	/**
	 * Endpoint of the roadmap itself; aFailedMapShowsNoData replaces its reply.
	 */
	private static final String WAY = "/1.0/app/train/map/post/way";
	/**
	 * Navigation reply with the LX tab, which LX_MENUS pairs with the AppJobMapF menu so the main
	 * pager shows the map.
	 */
	private static final String LX = "{\"resultCode\":0,\"data\":{\"navList\":[{\"navCode\":\"LX\",\"name\":\"路线\"},{\"navCode\":\"WD\",\"name\":\"我的\"}]}}";
	private static final String LX_MENUS = "{\"resultCode\":0,\"data\":[{\"menuCode\":\"AppJobMapF\"},{\"menuCode\":\"AppMineF\"}]}";

	@After
	public void tearDown() throws Exception {
		// Passes null as the reply for the map path's .json entry, undoing the failing map reply
		// that aFailedMapShowsNoData sets with replyJson(WAY, ...).
		Backend.reply(WAY + ".json", null);
		Backend.shared();
	}

	private static View roadmap() throws Exception {
		Backend.shared();
		MainViewPagerActivity main = Screens.main(LX, LX_MENUS);
		View root = main.getWindow().getDecorView();
		// A post title on the map shows its reply has been drawn.
		await(() -> withText(root, "营业员") != null);
		return root;
	}

	@Test
	public void aPostOnTheLineOpensItsRequirementsAndLearningPlan() throws Exception {
		StandInServer server = Backend.shared();
		View root = roadmap();
		assertNotNull(withText(root, "售后服务路线"));
		((View) withText(root, "营业员").getParent()).performClick();
		// The click is made on the title's parent, the post node. It starts job details with post
		// 202 and way 11 from the default map reply.
		Intent details = nextStarted();
		assertEquals(JobDetialsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(202L, details.getLongExtra("trainPostId", 0));
		assertEquals(11L, details.getLongExtra("wayId", 0));

		// Robolectric does not launch the started intent, so the job page is built from it here.
		Activity job = Robolectric.buildActivity(JobDetialsActivity.class, details).setup().get();
		StandInServer.Request duty = server.awaitRequest("/1.0/app/train/map/post/duty", 2000);
		// Duties are requested per post through trainPostId.
		assertTrue(duty.query.contains("trainPostId=202"));
		assertEquals("营业员", text(job.getWindow().getDecorView(), R.id.tv_title));
		// The duty reply's trainId drives the certificates.
		await(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("/award/certificates") && r.query.contains("trainId=501")));
		assertTrue(server.requests().stream().anyMatch(r -> r.path.endsWith("/award/certificates") && r.query.contains("trainId=501")));
		// The Requirements tab shows the duty reply without a sync.
		await(() -> job.findViewById(R.id.tv_position_statement) != null
				&& text(job.getWindow().getDecorView(), R.id.tv_position_statement).length() > 0);
		View page = job.getWindow().getDecorView();
		assertEquals("负责门店商品销售与顾客接待。", text(page, R.id.tv_position_statement));
		assertEquals("熟悉产品知识；掌握销售技巧；完成岗位培训并通过考试。", text(page, R.id.tv_text));
		String credit = job.getString(R.string.credit);
		// Each credit figure is the reply value followed by the credit suffix. Whole values show
		// without a decimal (10) while 4.5 keeps it. The order is required then received for
		// autonomic learning, then the same for assigned learning.
		assertEquals(List.of("10" + credit, "4.5" + credit, "20" + credit, "8" + credit), List.of(
				text(page, R.id.tv_credits_required_autonomic_learning), text(page, R.id.tv_received_credit_autonomic_learning),
				text(page, R.id.tv_credits_required_assigned_learnning), text(page, R.id.tv_received_credit_assigned_learnning)));
		// The page opens on the learning plan, which lists that training's stages.
		await(() -> withText(job.getWindow().getDecorView(), "第一阶段") != null);
		assertNotNull(withText(job.getWindow().getDecorView(), "第一阶段"));
		// The learning plan's stage list is requested for the same training, 501, that drove the
		// certificates.
		assertTrue(server.awaitRequest("/1.0/app/train/online/detailList", 2000).query.contains("trainId=501"));
	}

	@Test
	public void aPlanThatCanSyncOffersTheMenuWhoseSyncReloadsTheRequirements() throws Exception {
		StandInServer server = Backend.shared();
		// syncProgress 1 on the stage makes the plan syncable, which is what shows the more icon
		// awaited below.
		Backend.replyJson("/1.0/app/train/online/detailList", "{\"resultCode\":0,\"data\":[{\"stageId\":81,\"stageName\":\"第一阶段\",\"syncProgress\":1,\"stageActionList\":[]}]}");
		// Main is opened with default navigation only to serve as the context for the job intent.
		MainViewPagerActivity main = Screens.main(null, null);
		Intent intent = new Intent(main, JobDetialsActivity.class).putExtra("trainPostId", 202L).putExtra("wayId", 11L);
		Activity job = Robolectric.buildActivity(JobDetialsActivity.class, intent).setup().get();
		View more = job.findViewById(R.id.iv_more);
		await(more::isShown);
		// The first time, a guide points at the menu.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The guide dialog is dismissed before the menu is used.
		ShadowDialog.getLatestDialog().dismiss();

		// Duty requests made so far, used to check that exactly one reload follows a successful
		// sync.
		long duties = count(server, "/1.0/app/train/map/post/duty");
		more.performClick();
		job.findViewById(R.id.tv_sync).performClick();
		String synced = job.getString(R.string.sync_success);
		await(() -> synced.equals(ShadowToast.getTextOfLatestToast()) && count(server, "/1.0/app/train/map/post/duty") > duties);
		assertEquals(synced, ShadowToast.getTextOfLatestToast());
		// A timeout of 0 is enough because the sync request was already sent before the toast
		// above.
		assertTrue(server.awaitRequest("/1.0/app/train/online/syncProgress", 0).query.contains("trainId=501"));
		assertEquals(duties + 1, count(server, "/1.0/app/train/map/post/duty"));
		// Once the sync has run, the action card is hidden.
		assertEquals(View.GONE, job.findViewById(R.id.cv_action).getVisibility());

		// A reply with synced false gives no_need_to_sync instead of success.
		Backend.replyJson("/1.0/app/train/online/syncProgress", "{\"resultCode\":0,\"synced\":false}");
		job.findViewById(R.id.tv_sync).performClick();
		String noNeed = job.getString(R.string.no_need_to_sync);
		await(() -> noNeed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(noNeed, ShadowToast.getTextOfLatestToast());

		// resultCode 1 is a failed reply and gives failed_to_sync.
		Backend.replyJson("/1.0/app/train/online/syncProgress", "{\"resultCode\":1,\"errorCode\":500,\"errorDesc\":\"busy\"}");
		job.findViewById(R.id.tv_sync).performClick();
		String failed = job.getString(R.string.failed_to_sync);
		await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(failed, ShadowToast.getTextOfLatestToast());
		// The duty count is still one above the start, so neither the no-need case nor the failed
		// case reloads the requirements.
		assertEquals(duties + 1, count(server, "/1.0/app/train/map/post/duty"));
	}

	private static long count(StandInServer server, String path) {
		// Matches the path exactly, unlike the endsWith check used for the certificates request.
		return server.requests().stream().filter(r -> r.path.equals(path)).count();
	}

	@Test
	public void aNodeWithMorePostsOpensThePickerWhoseRowOpensThatPost() throws Exception {
		StandInServer server = Backend.shared();
		View root = roadmap();
		((View) withText(root, "店长").getParent()).performClick();
		// This node holds more than one post, so clicking it asks for more posts with the node's
		// id, 103.
		assertTrue(server.awaitRequest("/1.0/app/train/map/post/more", 2000).query.contains("nodeId=103"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		RecyclerView rows = dialog.findViewById(R.id.rv_pos);
		await(() -> rows.getAdapter().getItemCount() == 2);
		// The dialog's list is not laid out on its own here, so it is measured and laid out by
		// hand before getChildAt can return rows. 720 x 1000 px is 360 x 500 dp at the xhdpi
		// factor of 2.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 1000);
		assertEquals("门店店长", text(rows.getChildAt(0), R.id.tv_pos));
		assertEquals("40%", text(rows.getChildAt(0), R.id.tv_process));
		// Another group's tab shows its own posts.
		((TabLayout) dialog.findViewById(R.id.tab_pos)).getTabAt(1).select();
		// After the tab switch the rows are bound again for the second group, so layout is
		// repeated before reading them.
		rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 720, 1000);
		assertEquals(1, rows.getAdapter().getItemCount());
		rows.getChildAt(0).performClick();
		Intent details = nextStarted();
		assertEquals(205L, details.getLongExtra("trainPostId", 0));
		// The picker row passes both the post id and its name to the page it starts.
		assertEquals("销售主管", details.getStringExtra("TRAINPOST_NAME"));
		// The close icon hides the picker.
		dialog.findViewById(R.id.iv_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aFailedMapShowsNoData() throws Exception {
		Backend.shared();
		// resultCode 1 makes the map request fail.
		Backend.replyJson(WAY, "{\"resultCode\":1,\"errorCode\":500,\"msg\":\"busy\"}");
		MainViewPagerActivity main = Screens.main(LX, LX_MENUS);
		await(() -> main.findViewById(R.id.rl_no_data) != null
				&& main.findViewById(R.id.rl_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_data).getVisibility());
		// On failure the no-data view replaces the content view.
		assertEquals(View.GONE, main.findViewById(R.id.rl_content).getVisibility());
	}

	@Test
	public void routerTypeWithoutARoadmapTabOpensItOnItsOwnPage() throws Exception {
		Backend.shared();
		// With no navigation reply there is no roadmap tab, so router type 1002 cannot switch
		// tabs.
		MainViewPagerActivity main = Screens.main(null, null);
		// Router type 1002 with a title opens the roadmap in a SingleFragmentActivity, and the
		// passed title is shown in tv_title.
		UtilTools.jumpPageFromHome(main, "1002", "", "", "", "", "岗位地图", "", "", 0);
		Intent page = nextStarted();
		assertEquals(SingleFragmentActivity.class.getName(), page.getComponent().getClassName());
		Activity single = Robolectric.buildActivity(SingleFragmentActivity.class, page).setup().get();
		View root = single.getWindow().getDecorView();
		await(() -> withText(root, "营业员") != null);
		assertEquals("岗位地图", text(root, R.id.tv_title));
	}
}
