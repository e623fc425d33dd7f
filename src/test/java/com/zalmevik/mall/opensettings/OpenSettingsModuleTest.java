/*
 * Checks that OpenSettingsModule's openNetworkSettings answers its callback with false while no
 * activity is resumed, and with true once one is, starting the wireless settings screen from that
 * activity rather than from the application context.
 */
package com.zalmevik.mall.opensettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenSettingsModuleTest {
	@Test
	public void opensSettingsFromTheCurrentActivityOnly() {
		ReactApplicationContext react = new ReactApplicationContext(RuntimeEnvironment.getApplication());
		OpenSettingsModule module = new OpenSettingsModule(react);
		List<Object> answers = new ArrayList<>();

		// With no activity resumed on the React context yet, the first answer must be false.
		module.openNetworkSettings(args -> answers.add(args[0]));
		assertEquals(false, answers.get(0));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// onResume makes this activity the context's current activity, and settings are then
		// started from it.
		react.onResume(activity);
		module.openNetworkSettings(args -> answers.add(args[0]));
		assertEquals(true, answers.get(1));
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// The application records no start, so the intent went through the activity alone.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
