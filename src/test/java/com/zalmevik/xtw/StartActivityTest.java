/*
 * Tests StartActivity's consent dialog, whose answer is stored as the boolean "policy" in the
 * SharedPreferences file "policy", and the CustomPandoraEntry it opens next. Accepting stores
 * true, starts CustomPandoraEntry and finishes. Declining finishes without storing anything.
 * Stored consent skips the dialog.
 */
package com.zalmevik.xtw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import com.zalmevik.mall.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	/**
	 * The same preferences file and key that StartActivity writes, as the assertions show.
	 */
	private static SharedPreferences policy() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("policy", Context.MODE_PRIVATE);
	}

	@Test
	public void acceptStoresConsentAndOpensPandoraEntryWithItsWebViewClient() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The dialog is shown while setup() runs the activity's lifecycle.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.policy_dialog_y).performClick();
		assertTrue(policy().getBoolean("policy", false));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(CustomPandoraEntry.class.getName(), next.getComponent().getClassName());
		// Finishing is asserted only after 300 ms of posted main-looper work has run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(start.isFinishing());

		CustomPandoraEntry entry = Robolectric.buildActivity(CustomPandoraEntry.class, next).setup().get();
		// The WebView is looked up by the weex library's R.id.webview.
		WebView webView = entry.findViewById(com.taobao.weex.R.id.webview);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertNotNull(client);
		// A upwrp URL is handled by starting an ACTION_VIEW Activity with that URI.
		assertTrue(client.shouldOverrideUrlLoading(webView, "upwrp://pay?tn=1"));
		Intent pay = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals(Uri.parse("upwrp://pay?tn=1"), pay.getData());
		// An https URL also returns true, but it is loaded in the same WebView and starts no
		// Activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://m.example/page"));
		assertEquals("https://m.example/page", shadowOf(webView).getLastLoadedUrl());
		assertNull(shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void declineFinishesAndStoresNothing() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.policy_dialog_n).performClick();

		assertTrue(start.isFinishing());
		// Declining leaves no key at all, rather than storing false.
		assertFalse(policy().contains("policy"));
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void laterLaunchSkipsTheDialog() {
		// commit() writes synchronously, so consent is stored before the activity reads it.
		policy().edit().putBoolean("policy", true).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		// No dialog was shown in this test.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(CustomPandoraEntry.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
