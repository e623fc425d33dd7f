/*
 * Checks the About screen that the about row in Settings opens. Its agreement rows start the web
 * container with the agreement URLs. Nine quick taps on the version start the push diagnosis
 * screen. Its privacy row opens a screen whose rows start system settings pages. setUp initialises
 * the app with a new Config and then puts back the default uncaught-exception handler, because
 * HiClassApp installs a crash handler of its own.
 */
package com.zalmevik.hiclass.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.zalmevik.hiclass.Backend;
import com.zalmevik.hiclass.Config;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.AboutActivity;
import com.zalmevik.hiclass.activity.PrivacySettingActivity;
import com.zalmevik.hiclass.activity.SettingActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.service.push.activity.DiagnosisActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About (Settings → About): the agreement links, the diagnosis entry and the privacy settings. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
	/**
	 * Captured when the test instance is built, before setUp calls applicationInit.
	 */
	private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

	@Before
	public void setUp() throws Exception {
		Backend.shared();
		HiClassApp.getInstance().applicationInit(RuntimeEnvironment.getApplication(), new Config());
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	/**
	 * Reaches About by clicking the row in Settings, so the entry point is tested too, and builds
	 * the activity from the intent that click recorded.
	 */
	private static AboutActivity about() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.cv_about).performClick();
		return Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	@Test
	public void agreementRowsOpenTheirPagesInTheH5Container() {
		AboutActivity about = about();
		about.findViewById(R.id.user_agreement_ll).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// KEY_URL must hold the H5AddressConstant URL for each agreement row.
		assertEquals(H5AddressConstant.USER_AGREEMENT, page.getStringExtra("KEY_URL"));
		about.findViewById(R.id.privacy_policy_ll).performClick();
		assertEquals(H5AddressConstant.PRIVACY_AGREEMENT, shadowOf(about).getNextStartedActivity().getStringExtra("KEY_URL"));
	}

	@Test
	public void nineFastTapsOnTheVersionOpenThePushDiagnosis() {
		AboutActivity about = about();
		View version = about.findViewById(R.id.version_num_tv);
		// No clock advances between the clicks, so they all count as fast taps. Eight taps must
		// start nothing, and only the ninth opens DiagnosisActivity.
		for (int i = 0; i < 8; i++) {
			version.performClick();
		}
		assertNull(shadowOf(about).getNextStartedActivity());
		version.performClick();
		assertEquals(DiagnosisActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void privacySettingsOpenTheSystemPages() {
		AboutActivity about = about();
		about.findViewById(R.id.privacy_setting_ll).performClick();
		Intent open = shadowOf(about).getNextStartedActivity();
		assertEquals(PrivacySettingActivity.class.getName(), open.getComponent().getClassName());
		PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class, open).setup().get();
		// Each row says what it is.
		assertTrue(Backend.find(privacy.findViewById(R.id.storage_permissions_ll), privacy.getString(R.string.privacy_storage_permission), true) != null);
		assertTrue(Backend.find(privacy.findViewById(R.id.camera_permissions_ll), privacy.getString(R.string.privacy_camera_permission), true) != null);
		assertTrue(Backend.find(privacy.findViewById(R.id.microphone_permissions_ll), privacy.getString(R.string.privacy_microphone_permission), true) != null);
		assertTrue(Backend.find(privacy.findViewById(R.id.send_notification_ll), privacy.getString(R.string.setting_notify), true) != null);
		privacy.findViewById(R.id.camera_permissions_ll).performClick();
		// The camera row leads to the app's details page in system settings, while the
		// notification row leads to its notification settings.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(privacy).getNextStartedActivity().getAction());
		privacy.findViewById(R.id.send_notification_ll).performClick();
		assertTrue(Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(shadowOf(privacy).getNextStartedActivity().getAction()));
	}
}
