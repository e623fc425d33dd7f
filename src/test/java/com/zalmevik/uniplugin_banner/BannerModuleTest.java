/*
 * Tests BannerModule's show and hide against a Robolectric activity, counting the views added to
 * the window manager to see when a banner appears and goes. A tap emits click once and cancels the
 * notification named by notifyId, the duration timer emits dismiss, and hide removes a banner
 * without emitting anything. show fails with code -1 when the UniSDKInstance context is not an
 * activity.
 */
package com.zalmevik.uniplugin_banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zalmevik.JsCallback;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BannerModuleTest {
	private Activity activity;
	private BannerModule module;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		module = new BannerModule();
		// The module takes its context from mUniSDKInstance, so each test sets it to the activity.
		module.mUniSDKInstance = new UniSDKInstance(activity);
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private View banner() {
		List<View> views = windows();
		// The newest window view is taken as the banner, since show adds one view after those
		// already present.
		return views.get(views.size() - 1);
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches at (50, 50) with meta state 0; a down followed by an up makes the tap.
		MotionEvent e = MotionEvent.obtain(now, now, action, 50, 50, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void tapEmitsClickAndCancelsTheNotification() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts notification 7 so that the tap's cancel of notifyId 7 shows up as an empty
		// manager.
		nm.notify(7, new Notification.Builder(activity, "msg").setSmallIcon(android.R.drawable.ic_dialog_info).build());
		int before = windows().size();
		JsCallback js = new JsCallback();

		module.show("{\"title\":\"新消息\",\"content\":\"课程已更新\",\"duration\":3000,\"notifyId\":7}", js);
		assertEquals(before + 1, windows().size());
		View banner = banner();
		// The content description joins the title and content with a full-width comma.
		assertEquals("新消息，课程已更新", banner.getContentDescription());

		touch(banner, MotionEvent.ACTION_DOWN);
		touch(banner, MotionEvent.ACTION_UP);
		assertEquals("[{\"code\":0,\"event\":\"click\"}]", js.answers.toString());
		assertEquals(0, shadowOf(nm).size());
		// 300 ms of looper time lets the removal finish before the window count is checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(before, windows().size());
		// A tap holds off auto-dismiss, and the callback fires once only.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals(1, js.answers.size());
	}

	@Test
	public void autoDismissAfterDurationButHideEmitsNothing() {
		int before = windows().size();
		JsCallback shown = new JsCallback();
		module.show("{\"title\":\"T\",\"duration\":3000}", shown);
		// At 2900 ms the 3000 ms duration has not yet run out; the next 400 ms crosses it.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertTrue(shown.answers.isEmpty());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		assertEquals("[{\"code\":0,\"event\":\"dismiss\"}]", shown.answers.toString());
		assertEquals(before, windows().size());

		JsCallback again = new JsCallback();
		module.show("{\"title\":\"T\"}", again);
		JsCallback hidden = new JsCallback();
		// hide answers code 0 itself, and the hidden banner's callback then stays silent even past
		// its timer.
		module.hide(null, hidden);
		assertEquals("{\"code\":0}", hidden.last());
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(again.answers.isEmpty());
		assertEquals(before, windows().size());
	}

	@Test
	public void bannerShownRightAfterAHideCanStillBeHidden() {
		int before = windows().size();
		module.show("{\"title\":\"A\"}", new JsCallback());
		module.hide(null, new JsCallback());
		// B is shown while A's removal may still be pending; after 300 ms only B remains, and a
		// later hide must still remove it.
		module.show("{\"title\":\"B\"}", new JsCallback());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(before + 1, windows().size());
		module.hide(null, new JsCallback());
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(before, windows().size());
	}

	@Test
	public void showNeedsAnActivity() {
		module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
		int before = windows().size();
		JsCallback js = new JsCallback();
		module.show("{\"title\":\"T\"}", js);
		assertEquals("{\"code\":-1,\"msg\":\"context is not activity\"}", js.last());
		assertEquals(before, windows().size());
		// A failed show must leave the activity running.
		assertFalse(activity.isFinishing());
	}
}
