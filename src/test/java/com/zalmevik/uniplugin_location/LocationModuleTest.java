/*
 * Tests LocationModule's permission, location and settings calls with the real AMap SDK under
 * Robolectric. Permissions are granted through the shadow application, locations are fed through
 * the shadow LocationManager, and time is advanced on the main looper. The await helper also
 * sleeps in real time, because SDK answers come from the SDK's own threads. Each JS call's answers
 * are read from a JsCallback and parsed as JSON.
 */
package com.zalmevik.uniplugin_location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;

import com.zalmevik.JsCallback;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Runs the real AMap location SDK; its location answers come from its own threads. */
@RunWith(RobolectricTestRunner.class)
public class LocationModuleTest {
	private Activity activity;
	private LocationModule module;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new LocationModule();
		// Gives the module the activity as its context; permission requests and settings starts
		// then show up on this activity's shadow.
		module.mUniSDKInstance = new UniSDKInstance(activity);
		// The shadow location manager lets tests switch providers and inject locations.
		locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
	}

	private static void grant() {
		// Grants both fine and coarse location to the application, and the module's later checks
		// see the grant.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Lets the SDK's threads work, in real and in looper time (at most 30 s), until js has an
	 * answer; each turn first runs the given step.
	 */
	private static JSONObject await(JsCallback js, Runnable step) throws Exception {
		for (int i = 0; i < 300 && js.answers.isEmpty(); i++) {
			step.run();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// Fails with "no answer" if the loop ran out; otherwise the latest answer is parsed.
		assertNotNull("no answer", js.last());
		return new JSONObject(js.last());
	}

	@Test
	public void checkThenRequestPermission() throws Exception {
		JsCallback check = new JsCallback();
		module.checkPermission(null, check);
		// Before any grant, hasPermission is false.
		assertEquals(false, new JSONObject(check.last()).getBoolean("hasPermission"));

		JsCallback request = new JsCallback();
		module.requestPermission(null, request);
		assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
				.contains(Manifest.permission.ACCESS_FINE_LOCATION));
		// Three seconds pass with no answer, so requestPermission waits instead of answering at
		// once; after the grant it answers "permission granted" within 500 ms.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(request.answers.isEmpty());
		grant();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("permission granted", new JSONObject(request.last()).getString("msg"));

		module.checkPermission(null, check);
		assertEquals(true, new JSONObject(check.last()).getBoolean("hasPermission"));
	}

	@Test
	public void requestPermissionAnswersADenial() throws Exception {
		JsCallback request = new JsCallback();
		module.requestPermission(null, request);
		// the host hands the page's permission result on to its modules
		module.onRequestPermissionsResult(3001, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		// After the denied result for request code 3001, the callback must get granted false
		// exactly once.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(false, new JSONObject(request.last()).getBoolean("granted"));
		assertEquals(1, request.answers.size());
	}

	@Test
	public void getLocationTimesOutWhenTheSdkStaysSilent() throws Exception {
		grant();
		JsCallback js = new JsCallback();
		// gpsTimeout and httpTimeout are each 1000 ms, yet the answer must arrive only between
		// 4990 and 5000 ms of looper time, with code -7.
		module.getLocation("{\"mode\":\"device\",\"gpsTimeout\":1000,\"httpTimeout\":1000}", js);
		ShadowLooper.idleMainLooper(4990, TimeUnit.MILLISECONDS);
		assertTrue(js.answers.isEmpty());
		ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		assertEquals(-7, new JSONObject(js.last()).getInt("code"));
		// Sleeping and idling further checks that a late SDK reply adds no second answer.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, js.answers.size());
	}

	@Test
	public void watchKeepsTheLatestFixUntilStopped() throws Exception {
		grant();
		// GPS is enabled so the device-mode watch has a provider for the simulated locations.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		JsCallback watch = new JsCallback();
		module.startWatch("{\"mode\":\"device\",\"interval\":1000}", watch);
		JsCallback latest = new JsCallback();
		module.getLatestLocation(null, latest);
		// Before any location arrives, getLatestLocation answers code -6.
		assertEquals(-6, new JSONObject(latest.last()).getInt("code"));

		// Injects a fresh GPS location at 39.9, 116.4 with accuracy 5 on every turn until the
		// watch answers.
		JSONObject update = await(watch, () -> {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(39.9);
			fix.setLongitude(116.4);
			fix.setAccuracy(5);
			fix.setTime(System.currentTimeMillis());
			fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			locations.simulateLocation(fix);
		});
		assertEquals(0, update.getInt("code"));
		// AMap hands out GCJ-02 coordinates, a few hundred metres off the GPS fix.
		assertEquals(39.9, update.getDouble("latitude"), 0.01);

		module.getLatestLocation(null, latest);
		// The latest location must match the watched update's longitude exactly, not the raw
		// 116.4.
		assertEquals(update.getDouble("longitude"), new JSONObject(latest.last()).getDouble("longitude"), 0);
		JsCallback stop = new JsCallback();
		module.stopWatch(null, stop);
		assertEquals("watch stopped", new JSONObject(stop.last()).getString("msg"));
		// After the watch stops, getLatestLocation answers -6 again.
		module.getLatestLocation(null, latest);
		assertEquals(-6, new JSONObject(latest.last()).getInt("code"));
	}

	@Test
	public void openSettingsAnswersOnceTheUserTurnsItOn() throws Exception {
		JsCallback app = new JsCallback();
		module.openAppSettings(null, app);
		Intent shown = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shown.getAction());
		// The details intent targets this app's package.
		assertEquals(Uri.parse("package:com.zalmevik.mall"), shown.getData());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// No answer comes while the permission is still missing; after the grant, the call answers
		// granted true within a second.
		assertTrue(app.answers.isEmpty());
		grant();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(true, new JSONObject(app.last()).getBoolean("granted"));

		// Both providers are switched off, so location services count as disabled until the
		// network provider is turned back on.
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		JsCallback service = new JsCallback();
		module.openLocationSettings(null, service);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// While both providers stay off, openLocationSettings gives no answer.
		assertNull(service.last());
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(true, new JSONObject(service.last()).getBoolean("enabled"));
	}
}
