/*
 * Drives the banner, location and WXWorkShare plug-in modules as a host page would, on one
 * Robolectric Activity. Each module gets a UniSDKInstance wrapping that Activity before its first
 * call. Every callback prints its data to standard out and asserts nothing, so the run shows what
 * each call answers.
 */
package com.zalmevik;

import android.app.Activity;

import com.zalmevik.uniplugin_banner.BannerModule;
import com.zalmevik.uniplugin_location.LocationModule;
import com.zalmevik.uniplugin_wxwork.WXWorkShareModule;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The uni-app host's part, as README shows: create each plug-in module on the page's Activity,
 * call its methods with JSON options and a callback, and print what the callback receives.
 * Run: mvn -B -q test -Dtest=UniHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {
	/**
	 * Prefixes each answer with the call that produced it. invokeAndKeepAlive prints the same way,
	 * so repeated answers from one call all appear.
	 */
	private static UniJSCallback print(final String call) {
		return new UniJSCallback() {
			@Override
			public void invoke(Object data) {
				System.out.println(call + " -> " + data);
			}

			@Override
			public void invokeAndKeepAlive(Object data) {
				invoke(data);
			}
		};
	}

	@Test
	public void run() {
		// setup() takes the Activity through create, start and resume, so the modules see a live
		// page.
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();

		BannerModule banner = new BannerModule();
		banner.mUniSDKInstance = new UniSDKInstance(page);
		banner.show("{\"title\":\"新消息\",\"content\":\"课程已更新\",\"duration\":2000}", print("banner.show"));
		// Advances the main looper 2.5 s, past the 2000 ms duration given to show, before hide is
		// called.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		banner.hide(null, print("banner.hide"));

		LocationModule location = new LocationModule();
		location.mUniSDKInstance = new UniSDKInstance(page);
		// Both location calls pass null options.
		location.checkPermission(null, print("location.checkPermission"));
		location.getLatestLocation(null, print("location.getLatestLocation"));

		WXWorkShareModule wxwork = new WXWorkShareModule();
		wxwork.mUniSDKInstance = new UniSDKInstance(page);
		wxwork.isWXWorkInstalled(print("wxwork.isWXWorkInstalled"));
		// shareMiniProgram takes a parsed JSONObject, unlike the string options above.
		wxwork.shareMiniProgram(com.alibaba.fastjson.JSONObject.parseObject(
				"{\"miniProgramId\":\"gh_1\",\"miniProgramPath\":\"pages/index\"}"), print("wxwork.shareMiniProgram"));
	}
}
