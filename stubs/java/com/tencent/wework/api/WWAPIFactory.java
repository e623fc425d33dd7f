/*
 * Stand-in for the WeCom SDK: hands a message to the WeCom app (package com.tencent.wework) as an
 * Intent and reads the app's reply back from the Intent it sends to the registered schema.
 * The WeCom app itself is a host program and is not installed here.
 */
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.BaseMessage;

public class WWAPIFactory {
	public static final String PACKAGE = "com.tencent.wework";
	public static final String ACTION_SEND = "com.tencent.wework.api.SEND";
	public static final String EXTRA_SCHEMA = "wwapi_schema";
	public static final String EXTRA_TRANSACTION = "wwapi_transaction";

	public static IWWAPI createWWAPI(final Context context) {
		return new IWWAPI() {
			private String schema;

			@Override
			public boolean registerApp(String schema) {
				this.schema = schema;
				return true;
			}

			@Override
			public boolean isWWAppInstalled() {
				return getWWAppSupportAPI() > 0;
			}

			@Override
			public boolean isWWAppSupportAPI() {
				return isWWAppInstalled();
			}

			@Override
			public int getWWAppSupportAPI() {
				try {
					return Math.max(1, context.getPackageManager().getPackageInfo(PACKAGE, 0).versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					return 0;
				}
			}

			@Override
			public boolean sendMessage(BaseMessage message) {
				if (message == null || !message.checkArgs() || !isWWAppInstalled()) {
					return false;
				}
				if (message.transaction == null) {
					message.transaction = String.valueOf(System.currentTimeMillis());
				}
				Intent intent = new Intent(ACTION_SEND).setPackage(PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_SCHEMA, schema)
						.putExtras(message.toBundle());
				try {
					context.startActivity(intent);
					return true;
				} catch (RuntimeException e) {
					return false;
				}
			}

			@Override
			public boolean handleIntent(Intent intent, IWWAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION)) {
					return false;
				}
				BaseMessage resp = new BaseMessage();
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.handleResp(resp);
				return true;
			}
		};
	}
}
