/*
 * Covers the Settings screen after a login. logIn records in earlier how many requests the shared
 * server already holds, then logs in through Backend.logIn. Backend.latest is called with earlier,
 * so it skips requests left by previous tests. Each test builds a new SettingActivity and checks
 * one row: sign-out, the language popup, the switches, password change, the OA account case,
 * feedback and cancel-privacy. Several checks look at SPUtil to confirm what a row stored.
 */
package com.zalmevik.hiclass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ChangePasswordActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.SettingActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.xtw.StartActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.StandInServer;

/** Settings (Mine → settings): log out, language, switches, change password, feedback, cancel privacy. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StandInServer server;
	private Application app;
	@Rule
	public final Backend.UncaughtHandler handler = new Backend.UncaughtHandler();
	/** The shared stand-in keeps earlier tests' requests: this test's start after this many. */
	private int earlier;

	@Before
	public void logIn() throws Exception {
		server = Backend.shared();
		app = RuntimeEnvironment.getApplication();
		HiClassApp.getInstance().applicationInit(app, new Config());
		// Counted before logging in, so the login's own requests fall inside this test's range.
		earlier = server.requests().size();
		// Backend.logIn must hand back a non-null intent for the login to count as done.
		assertNotNull(Backend.logIn(Robolectric.buildActivity(Activity.class).setup().get()));
	}


	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@Test
	public void logOutSignsOutAndEndsTheSession() throws Exception {
		SettingActivity activity = settings();
		activity.findViewById(R.id.tv_exit_login).performClick();
		// The activity finishes only after the sign-out reply is handled, so the request, toast
		// and token can be checked afterwards.
		Backend.await(activity::isFinishing);

		StandInServer.Request signOut = Backend.latest("/acc/int/acc/sign_out", earlier);
		// The sign-out body must carry the token issued at login.
		assertTrue(signOut.bodyText().contains("accessToken=standin-token"));
		assertEquals(activity.getString(R.string.success_sign_out), ShadowToast.getTextOfLatestToast());
		// Signing out leaves an empty token in SPUtil.
		assertEquals("", SPUtil.getInstance().getToken());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void englishRestartsTheMainScreenInEnglish() {
		SettingActivity activity = settings();
		activity.findViewById(R.id.cv_language).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("简体中文", ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_chinese)).getText().toString());
		assertEquals("English", ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_english)).getText().toString());
		assertEquals(activity.getString(R.string.cancel), ((android.widget.TextView) popup.getContentView().findViewById(R.id.tv_language_cancle)).getText().toString());
		// Choosing English must switch the configuration locale and restart MainViewPagerActivity
		// with its task cleared.
		popup.getContentView().findViewById(R.id.tv_english).performClick();

		assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().locale);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainViewPagerActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// The locale is changed in the shared configuration, so it is set back to Chinese for
		// later tests.
		activity.getResources().getConfiguration().locale = Locale.CHINESE;
	}

	@Test
	public void switchesStoreAutoplayAndOpenTheNotificationSettings() {
		SettingActivity activity = settings();
		Switch wifi = activity.findViewById(R.id.switch_wifi);
		// Reading the stored value first makes the check hold whichever way the setting started.
		boolean before = SPUtil.getInstance().isWifiAutoPlay();
		wifi.performClick();
		assertEquals(!before, SPUtil.getInstance().isWifiAutoPlay());

		activity.findViewById(R.id.switch_notify).performClick();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void changePasswordChecksTheFieldsThenAsksToLogInAgain() throws Exception {
		SettingActivity activity = settings();
		activity.findViewById(R.id.cv_password).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, open).setup().get();
		EditText old = change.findViewById(R.id.et_pwd_reset_old);
		EditText fresh = change.findViewById(R.id.et_pwd_reset_new);
		EditText again = change.findViewById(R.id.et_pwd_reset_password);

		old.setText("old1234a");
		fresh.setText("new1234a");
		// The new password and its confirmation differ, so saving must only raise the mismatch
		// toast.
		again.setText("new1234b");
		change.findViewById(R.id.tv_pwd_reset_save).performClick();
		assertEquals(change.getString(R.string.passwords_does_not_match), ShadowToast.getTextOfLatestToast());

		again.setText("new1234a");
		change.findViewById(R.id.tv_pwd_reset_save).performClick();
		// The confirm dialog appears only after the change_pwd_by_token reply, so waiting for it
		// also waits for the request.
		Backend.await(() -> ShadowDialog.getLatestDialog() != null);
		assertNotNull(Backend.latest("/acc/int/acc/change_pwd_by_token", earlier));
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The dialog says why the user is sent back to log in.
		assertNotNull(Backend.find(confirm.getWindow().getDecorView(), change.getString(R.string.password_changed_relogin), true));
		confirm.findViewById(R.id.tv_confirm).performClick();
		// Confirming sends the user to StartActivity with change_psw set to "0".
		Intent relogin = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), relogin.getComponent().getClassName());
		assertEquals("0", relogin.getStringExtra("change_psw"));
	}

	@Test
	public void anOaAccountIsOfferedNoPasswordChange() {
		// With an OA account stored before the screen is built, the password row must be hidden.
		SPUtil.getInstance().setOAAccount("oa-user");
		assertEquals(View.GONE, settings().findViewById(R.id.cv_password).getVisibility());
	}

	@Test
	public void feedbackOpensTheH5Container() {
		SettingActivity activity = settings();
		activity.findViewById(R.id.cv_feedback).performClick();
		Intent feedback = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
	}

	/**
	 * The cancel-privacy row must first show a reminder dialog. Cancelling it closes the dialog,
	 * keeps the login token and leaves Settings open.
	 */
	@Test
	public void cancelPrivacyAsksFirstAndCancelKeepsEverything() {
		SettingActivity activity = settings();
		activity.findViewById(R.id.cv_cancel_privacy).performClick();
		Dialog remind = ShadowDialog.getLatestDialog();
		assertTrue(remind.isShowing());
		remind.findViewById(R.id.tv_cancel).performClick();
		assertFalse(remind.isShowing());
		assertEquals("standin-token", SPUtil.getInstance().getToken());
		assertFalse(activity.isFinishing());
	}
}
