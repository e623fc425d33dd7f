/*
 * Launches WXEntryActivity with an intent holding a reply error code of -2, and checks that
 * creating it finishes the activity and logs that extra under the WeChatModule tag.
 */
package com.zalmevik.mall.wxapi;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	@Test
	public void handsWeChatsReplyOnAndCloses() {
		// Clearing the log first keeps earlier output from matching.
		ShadowLog.clear();
		Intent reply = new Intent().putExtra("_wxapi_baseresp_errcode", -2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, reply).create().get();
		assertTrue(entry.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("WeChatModule").stream()
				.anyMatch(l -> l.msg.contains("_wxapi_baseresp_errcode=-2")));
	}
}
