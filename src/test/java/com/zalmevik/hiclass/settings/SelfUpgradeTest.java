/*
 * Exercises the upgrade check started from Settings. offer() makes the server answer the version
 * check with an update and serve a small file that is not an APK. checkFromSettings taps the
 * update row and waits for either the upgrade dialog or a toast. setUp clears
 * HiClassApp.isHaveUpdate, because that static flag outlives each test. tearDown hands
 * Backend.reply a null body for the check path with .json added, so that one test's offer does not
 * reach the next.
 */
package com.zalmevik.hiclass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.SettingActivity;
import com.zalmevik.hiclass.view.SelfUpgradeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.StandInServer;

/** The client's self-upgrade: the version check from Settings, the dialog, the download and its check. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpgradeTest {
	/**
	 * Path of the version check. Backend.replyJson registers a reply under it, and tearDown passes
	 * null for it with .json added.
	 */
	private static final String CHECK = "upgrade/check_app_version";
	private StandInServer server;
	private Application app;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();

	@Before
	public void setUp() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		HiClassApp.getInstance().applicationInit(app, new Config());
		// The badge assertions depend on this static flag starting false in each test.
		HiClassApp.isHaveUpdate = false;
	}

	@After
	public void tearDown() throws Exception {
		Backend.reply(CHECK + ".json", null);
	}


	/**
	 * updateFlag 1 gives an optional update and 2 a forced one. fileSize 22 matches the 22
	 * characters of the served body, so the download asks for the range 0 to 21.
	 */
	private void offer(int updateFlag) throws Exception {
		Backend.reply("app.apk", "not an APK of this app");
		Backend.replyJson(CHECK, "{\"resultCode\":0,\"response\":{\"resultCode\":0,\"updateFlag\":" + updateFlag
				+ ",\"latestVersion\":340200,\"latestVersionName\":\"3.4.2.0\",\"versionDesc\":\"fixes\","
				+ "\"downloadUrl\":\"" + server.baseUrl() + "/app.apk\",\"fileSize\":22}}");
	}

	/**
	 * Returns the dialog, or null when a toast came instead. The caller must reset ShadowToast
	 * beforehand if an earlier toast should not end the wait.
	 */
	private static SelfUpgradeDialog checkFromSettings() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.cv_update).performClick();
		Backend.await(() -> ShadowDialog.getLatestDialog() instanceof SelfUpgradeDialog
				|| ShadowToast.getTextOfLatestToast() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof SelfUpgradeDialog ? (SelfUpgradeDialog) dialog : null;
	}

	@Test
	public void anOptionalUpdateIsOfferedAndBadgedInSettings() throws Exception {
		offer(1);
		SelfUpgradeDialog dialog = checkFromSettings();
		assertTrue(dialog.isShowing());
		// The title ends with "V" followed by latestVersionName.
		assertTrue(((TextView) dialog.findViewById(R.id.tv_title)).getText().toString().endsWith("V3.4.2.0"));
		assertTrue(dialog.findViewById(R.id.bt_update_now).isShown());
		assertFalse(dialog.findViewById(R.id.pb_progress).isShown());
		assertTrue(HiClassApp.isHaveUpdate);
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A new Settings screen shows the badge because the check set isHaveUpdate.
		assertEquals(View.VISIBLE, again.findViewById(R.id.iv_new_setting).getVisibility());

		dialog.findViewById(R.id.bt_next_time).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aForcedUpdateOffersNoNextTime() throws Exception {
		offer(2);
		SelfUpgradeDialog dialog = checkFromSettings();
		assertEquals(View.GONE, dialog.findViewById(R.id.bt_next_time).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_hint).getVisibility());
		assertEquals(app.getString(R.string.upd_force_upgrade_reminder), ((TextView) dialog.findViewById(R.id.tv_hint)).getText().toString());
	}

	@Test
	public void anUpToDateAppAndTheServersLastVersionCodeSaySo() throws Exception {
		// With no offer registered, the check must report that the app is already up to date and
		// leave isHaveUpdate false.
		checkFromSettings();
		assertEquals(app.getString(R.string.alread_last_version_now), ShadowToast.getTextOfLatestToast());
		assertFalse(HiClassApp.isHaveUpdate);

		// Clearing the toast means the next wait ends only on a new toast, not on the one already
		// shown.
		ShadowToast.reset();
		// The test expects errorCode 205001 to give the same up-to-date toast, and 205002 the
		// system error toast.
		Backend.replyJson(CHECK, "{\"resultCode\":0,\"response\":{\"resultCode\":1,\"errorCode\":205001,\"errorDesc\":\"latest\"}}");
		checkFromSettings();
		assertEquals(app.getString(R.string.alread_last_version_now), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		Backend.replyJson(CHECK, "{\"resultCode\":0,\"response\":{\"resultCode\":1,\"errorCode\":205002,\"errorDesc\":\"busy\"}}");
		checkFromSettings();
		assertEquals(app.getString(R.string.system_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadThatIsNotThisAppsSignedPackageIsRefused() throws Exception {
		// Grants storage permission so that the tap starts the download instead of asking for
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		offer(1);
		SelfUpgradeDialog dialog = checkFromSettings();
		dialog.findViewById(R.id.bt_update_now).performClick();
		assertTrue(dialog.findViewById(R.id.pb_progress).isShown());
		assertFalse(dialog.findViewById(R.id.bt_update_now).isShown());

		String refused = app.getString(R.string.DOWNLOAD_ERROR_DEFAULT_HINT);
		Backend.await(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(refused, ShadowToast.getTextOfLatestToast());
		// The Range header covers the whole 22-byte body, from byte 0 through byte 21.
		assertEquals("bytes=0-21", server.awaitRequest("/app.apk", 1000).header("Range"));
		// After the refused download, the dialog shows its update button again and hides the
		// progress bar.
		assertTrue(dialog.findViewById(R.id.bt_update_now).isShown());
		assertFalse(dialog.findViewById(R.id.pb_progress).isShown());
	}
}
