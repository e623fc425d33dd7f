/*
 * Logs in and shows the Mine tab through MineSession.mine before every test, then follows Mine's
 * rows as a user would: opening each screen with MineSession.open, waiting for its data with await
 * and finding views by their words with find. Tests check the requests sent to the shared
 * StandInServer by path and by query or body, and the texts, dialogs, toasts and started intents
 * that follow. Some tests override one path's reply with replyJson, and tearDown resets the
 * check-in reply. Device parts outside the app are supplied by hand: granted permissions, a
 * registered share target, a public pictures folder and the scan screen's result.
 */
package com.zalmevik.hiclass.mine;

import static com.zalmevik.hiclass.Backend.await;
import static com.zalmevik.hiclass.Backend.find;
import static com.zalmevik.hiclass.mine.MineSession.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.AREditorActivity;
import com.zalmevik.hiclass.activity.CaptureActivity;
import com.zalmevik.hiclass.activity.CertDetailActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.view.CertDetailDialog;
import com.zalmevik.hiclass.view.ColumuShareDialog;
import com.zalmevik.hiclass.view.ShareBottomDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import standin.StandInServer;

/** Mine and the screens its rows open, reached as a user does after the uni-app host's login. */
@RunWith(RobolectricTestRunner.class)
// The stand-in's task names are Chinese, as the daily check-in row's match needs.
@Config(qualifiers = "zh")
public class MineTest {
	/**
	 * Path of the daily check-in. Its reply is overridden in the refusal test and reset in
	 * tearDown.
	 */
	private static final String CHECK_IN = "/heduapi/checkIn";
	private StandInServer server;
	private Application app;
	private MainViewPagerActivity main;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		main = MineSession.mine();
	}

	@After
	public void tearDown() throws IOException {
		// Runs after every test so that the check-in refusal set by one test does not reach later
		// tests on the shared server.
		Backend.reply(CHECK_IN + ".json", null);
	}

	/**
	 * Reads a TextView's text. The view must exist in the activity, because a missing id would
	 * make findViewById return null.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void mineShowsTheProfileAndOnlyTheGrantedRows() {
		assertEquals("培训部", text(main, R.id.tv_my_department));
		assertEquals("12", text(main, R.id.tv_my_credithours));
		assertEquals("3.5", text(main, R.id.tv_credit));
		// Rows for granted menus are visible, while the two rows checked below stay GONE.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_my_comment).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_operate).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rv_study_recode).getVisibility());
		// AppDownloadS and MyFilesS are not among the menus the stand-in grants.
		assertEquals(View.GONE, main.findViewById(R.id.rl_my_down).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_files).getVisibility());
	}

	@Test
	public void theCreditHoursOpenTheLeaderboard() throws Exception {
		Activity column = open(main.findViewById(R.id.ll_my_credithour));
		// awaitRequest waits up to 2000 ms for the leaderboard request, whose query carries
		// countType=5.
		StandInServer.Request request = server.awaitRequest("/heduapi/app_api/v1.0/leaderboard/get", 2000);
		assertTrue(request.query, request.query.contains("countType=5"));
		// The first entry is the user's own place, above the list of places.
		await(() -> "张三".contentEquals(((TextView) column.findViewById(R.id.tv_name)).getText()));
		assertEquals("培训部", text(column, R.id.tv_position));
		assertEquals("12", text(column, R.id.tv_grade));
		RecyclerView places = column.findViewById(R.id.rv_classes_video);
		// Below the user's own entry, each place reads name, department and hours, joined by "|".
		assertTrue(MineSession.rows(places), MineSession.rows(places).startsWith("李四|销售部|30|"));
	}

	@Test
	public void theDailyCheckInAddsItsPoints() throws Exception {
		Activity points = open(main.findViewById(R.id.linear_my_points));
		// The balance before check-in is 120.
		assertEquals("120", text(points, R.id.tv_points));
		// The total has its label, and the rows at the top their words.
		assertNotNull(find(points.getWindow().getDecorView(), points.getString(R.string.points_balance), true));
		assertNotNull(find(points.findViewById(R.id.linear_points_detail), points.getString(R.string.points_detail), true));
		assertNotNull(find(points.findViewById(R.id.linear_points_shop), points.getString(R.string.mine_points_shop), true));
		// The check-in button appears only after the tasks have loaded.
		await(() -> points.findViewById(R.id.bt_check_in) != null);
		assertEquals(View.VISIBLE, points.findViewById(R.id.bt_check_in).getVisibility());
		// A recommended task has no check-in of its own.
		RecyclerView reco = points.findViewById(R.id.rv_recommended_task);
		await(() -> reco.getChildCount() > 0);
		assertEquals(View.GONE, reco.getChildAt(0).findViewById(R.id.bt_check_in).getVisibility());
		// findViewById returns the first match in the view tree. The test relies on that being the
		// daily check-in's button, since recommended rows contain the same id hidden.
		points.findViewById(R.id.bt_check_in).performClick();
		assertNotNull(server.awaitRequest(CHECK_IN, 2000));
		// A successful check-in raises the balance from 120 to 125, a gain of 5.
		await(() -> "125".contentEquals(((TextView) points.findViewById(R.id.tv_points)).getText()));
		assertEquals("125", text(points, R.id.tv_points));
		assertEquals(points.getString(R.string.call_on_duty_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusedCheckInKeepsThePoints() throws Exception {
		// The check-in is refused with this reply.
		Backend.replyJson(CHECK_IN, "{\"resultCode\":1,\"errorCode\":9}");
		Activity points = open(main.findViewById(R.id.linear_my_points));
		await(() -> points.findViewById(R.id.bt_check_in) != null);
		points.findViewById(R.id.bt_check_in).performClick();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(points.getString(R.string.fail_to_call_on_duty), ShadowToast.getTextOfLatestToast());
		// After the fail_to_call_on_duty toast, the balance still reads 120.
		assertEquals("120", text(points, R.id.tv_points));
	}

	@Test
	public void aCertificateOpensItsDetail() throws Exception {
		Activity certs = open(main.findViewById(R.id.rl_my_certification));
		await(() -> certs.findViewById(R.id.rl_cert) != null);
		Activity detail = open(certs.findViewById(R.id.rl_cert));
		assertTrue(detail instanceof CertDetailActivity);
		// The detail request names the certificate id C1 in its query or body.
		StandInServer.Request request = server.awaitRequest("/1.0/app/train/employee/cert/detail", 2000);
		assertTrue((request.query + request.bodyText()).contains("C1"));
		await(() -> find(detail.getWindow().getDecorView(), "安全员证书") != null);
		assertNotNull(find(detail.getWindow().getDecorView(), "安全员证书"));
	}

	@Test
	public void theWorkbenchOpensTheArEditor() throws Exception {
		Activity operate = open(main.findViewById(R.id.rl_operate));
		String tile = operate.getString(R.string.ar_editor);
		await(() -> find(operate.getWindow().getDecorView(), tile) != null);
		View view = find(operate.getWindow().getDecorView(), tile);
		// Climbs from the word's TextView to the first clickable ancestor, the view a tap on the
		// word would reach. The loop assumes such an ancestor exists.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		Activity editor = open(view);
		assertTrue(editor instanceof AREditorActivity);
		assertNotNull(server.awaitRequest("/1.0/app/train/arvr/sceneCourseList", 2000));
		await(() -> find(editor.getWindow().getDecorView(), "消防演练场景") != null);
		assertNotNull(find(editor.getWindow().getDecorView(), "消防演练场景"));
	}

	@Test
	public void pointsDetailListsGainsAndSpendings() throws Exception {
		Activity points = open(main.findViewById(R.id.linear_my_points));
		Activity detail = open(points.findViewById(R.id.linear_points_detail));
		StandInServer.Request request = server.awaitRequest("/heduapi/api/points_log_list", 2000);
		// Checks that a pageSize parameter is sent, in the query or the body.
		assertTrue(request.query + request.bodyText(), (request.query + request.bodyText()).contains("pageSize"));
		RecyclerView list = detail.findViewById(R.id.rv_content_points_detail);
		// Waits for the adapter to hold both log entries before the rows are read.
		await(() -> list.getAdapter().getItemCount() == 2);
		// Each entry reads name, time and signed amount: +5 for a gain, -20 for a spending.
		assertEquals("每日签到|" + TimeUtil.getYearMonthDateHourMinute(1700000000) + "|+5|\n"
				+ "兑换商品|" + TimeUtil.getYearMonthDateHourMinute(1700003600) + "|-20|\n", MineSession.rows(list));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_page_empty).getVisibility());
	}

	@Test
	public void noPointsLogShowsTheEmptyPanel() throws Exception {
		// An empty log list.
		Backend.replyJson("/heduapi/api/points_log_list", "{\"resultCode\":0,\"data\":{\"list\":[]}}");
		Activity points = open(main.findViewById(R.id.linear_my_points));
		Activity detail = open(points.findViewById(R.id.linear_points_detail));
		await(() -> detail.findViewById(R.id.ll_page_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_page_empty).getVisibility());
		// With no entries the empty panel shows and the refresh layout is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.refreshLayout_points_detail).getVisibility());
	}

	@Test
	public void theCertificateIconShowsItsPictureUntilTapped() throws Exception {
		// The picture URL points at the test server's own base URL, so the detail's image request
		// reaches a served file.
		Backend.replyJson("/1.0/app/train/employee/cert/detail", "{\"resultCode\":0,\"data\":{\"name\":\"安全员证书\",\"status\":1,"
				+ "\"effectiveDate\":1700000000,\"expireDate\":4102444800,\"picUrl\":\"" + server.baseUrl() + "/media/page1.png\"}}");
		Activity certs = open(main.findViewById(R.id.rl_my_certification));
		await(() -> certs.findViewById(R.id.rl_cert) != null);
		Activity detail = open(certs.findViewById(R.id.rl_cert));
		await(() -> find(detail.getWindow().getDecorView(), "安全员证书") != null);
		// Tapping the icon opens a CertDetailDialog, and tapping its picture closes it.
		detail.findViewById(R.id.iv_cert_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CertDetailDialog);
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.iv_cert).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	// Native graphics, so the card is drawn and its picture decoded for real.
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theLeaderboardSharesItsDrawnCardToTheChosenApp() throws Exception {
		// Write permission lets the drawn card be saved to the public pictures folder.
		shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// As on a device, the public pictures folder lies in the external storage the FileProvider shares.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
		// One app on the device takes shared pictures.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "chat.app";
		target.activityInfo.name = "chat.app.ShareActivity";
		target.activityInfo.applicationInfo = new ApplicationInfo();
		target.activityInfo.applicationInfo.packageName = "chat.app";
		target.nonLocalizedLabel = "Chat";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), target);
		Activity column = open(main.findViewById(R.id.ll_my_credithour));
		await(() -> "张三".contentEquals(((TextView) column.findViewById(R.id.tv_name)).getText()));
		// The share button on the leaderboard, found by the more_share text, opens the card
		// dialog.
		find(column.getWindow().getDecorView(), column.getString(R.string.more_share)).performClick();
		Dialog card = ShadowDialog.getLatestDialog();
		assertTrue(card instanceof ColumuShareDialog);
		// The card is drawn and saved on a worker thread; sharing waits for it.
		View share = card.findViewById(R.id.tv_share);
		await(() -> {
			// Tapping is repeated until the target dialog appears, because the tap does nothing
			// useful until the worker thread has saved the card.
			share.performClick();
			return ShadowDialog.getLatestDialog() instanceof ShareBottomDialog;
		});
		Dialog targets = ShadowDialog.getLatestDialog();
		assertTrue(targets instanceof ShareBottomDialog);
		// Opening the share targets dismisses the card.
		assertFalse(card.isShowing());
		find(targets.getWindow().getDecorView(), "Chat").performClick();
		// Picking the app starts ACTION_SEND aimed at its component, with the saved picture in
		// EXTRA_STREAM.
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("chat.app.ShareActivity", sent.getComponent().getClassName());
		Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(picture);
		// The test expects the Uri's last segment to name a file under Pictures/share, which must
		// be non-empty.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share/" + picture.getLastPathSegment());
		assertTrue(saved.length() > 0);
		// The picture is the whole card, not the one blank 40 dp strip: the places' words and heads are drawn on it.
		Bitmap drawn;
		try (FileInputStream in = new FileInputStream(saved)) {
			drawn = BitmapFactory.decodeStream(in);
		}
		// Converts 40 dp to pixels through the display density. At density 2.0 the picture must be
		// taller than 80 px.
		assertTrue(drawn.getHeight() > 40 * app.getResources().getDisplayMetrics().density);
		int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
		drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
		// A blank white picture has red 0xFF in every pixel, so any pixel below 0x80 shows that
		// something dark was drawn.
		assertTrue(Arrays.stream(pixels).anyMatch(pixel -> Color.red(pixel) < 0x80));
		assertFalse(targets.isShowing());
	}

	/** The workbench's tile with this word, as the user taps it. */
	private static View tile(Activity operate, int word) throws InterruptedException {
		String text = operate.getString(word);
		await(() -> find(operate.getWindow().getDecorView(), text) != null);
		View view = find(operate.getWindow().getDecorView(), text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	@Test
	public void auditTilesShowTheirCountsAndOpenTheirAuditPages() throws Exception {
		Activity operate = open(main.findViewById(R.id.rl_operate));
		View paper = tile(operate, R.string.operate_testpaper);
		// The paper-audit tile shows its pending count, here "2".
		assertEquals("2", ((TextView) paper.findViewById(R.id.tv_num_operate_item)).getText().toString());
		// KnowledgeAudit is not among the granted menus.
		assertEquals(null, find(operate.getWindow().getDecorView(), operate.getString(R.string.operate_knowledge)));
		paper.performClick();
		// Each tile starts a web page whose KEY_URL ends in its own route: activeIndex=1 for
		// papers, activeIndex=8 for sign-ups, and post-route for practice.
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("KEY_URL").endsWith("#/audit-list?activeIndex=1"));
		tile(operate, R.string.operate_signup).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("KEY_URL").endsWith("#/audit-list?activeIndex=8"));
		tile(operate, R.string.operate_practice).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("KEY_URL").endsWith("#/post-route"));
	}

	/** Opens the AR editor from the workbench and hands it what the QR scan screen returns. */
	private Activity scanInArEditor(String code) throws Exception {
		// Camera permission lets the editor's scan button start CaptureActivity.
		shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
		// Opens the workbench, then its AR editor tile.
		Activity editor = open(tile(open(main.findViewById(R.id.rl_operate)), R.string.ar_editor));
		editor.findViewById(R.id.cl_btn_vr_qr).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// The camera frames are the device's part; the scan screen answers with the decoded text.
		shadowOf(editor).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.KEY_RESULT, code));
		return editor;
	}

	private static String tip(Activity editor) {
		// The tip's text is read inside rl_tip, which appears only after a bind answer.
		return ((TextView) editor.findViewById(R.id.rl_tip).findViewById(R.id.tv_tip)).getText().toString();
	}

	@Test
	public void aScannedHeadsetIsBoundToTheArEditor() throws Exception {
		int from = server.requests().size();
		// A JSON code naming a device id, which the bind request must carry.
		Activity editor = scanInArEditor("{\"hisVrDevice\":\"VR-7\"}");
		// The tip appears once the bind has been answered. The request is then already in the
		// server's list.
		await(() -> editor.findViewById(R.id.rl_tip) != null);
		StandInServer.Request bind = Backend.latest("/1.0/app/train/arvr/bindEditorDevice", from);
		assertTrue((bind.query + bind.bodyText()).contains("VR-7"));
		assertEquals(editor.getString(R.string.vr_qr_scan_editor_success), tip(editor));
	}

	@Test
	public void anOccupiedHeadsetOrAForeignCodeIsNotBound() throws Exception {
		// The bind is refused with this error, which should lead to the vr_qr_scan_occupy tip.
		Backend.replyJson("/1.0/app/train/arvr/bindEditorDevice", "{\"resultCode\":1,\"errorCode\":500208}");
		Activity editor = scanInArEditor("{\"hisVrDevice\":\"VR-7\"}");
		await(() -> editor.findViewById(R.id.rl_tip) != null);
		assertEquals(editor.getString(R.string.vr_qr_scan_occupy), tip(editor));

		// Taken after the first editor's bind, so the null check below covers only the second
		// scan.
		int from = server.requests().size();
		// A code that is not the expected JSON gives the qr_vr_invalid toast, sends no bind
		// request and shows no tip.
		Activity other = scanInArEditor("https://example.org/not-a-headset");
		assertEquals(other.getString(R.string.qr_vr_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Backend.latest("/1.0/app/train/arvr/bindEditorDevice", from));
		assertEquals(null, other.findViewById(R.id.rl_tip));
	}
}
