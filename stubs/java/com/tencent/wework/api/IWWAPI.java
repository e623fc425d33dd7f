/*
 * Stand-in for the WeCom SDK's link to the WeCom app (a host program, not installed here).
 */
package com.tencent.wework.api;

import android.content.Intent;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPI {
	boolean registerApp(String schema);

	boolean isWWAppInstalled();

	boolean isWWAppSupportAPI();

	int getWWAppSupportAPI();

	boolean sendMessage(BaseMessage message);

	boolean handleIntent(Intent intent, IWWAPIEventHandler handler);
}
