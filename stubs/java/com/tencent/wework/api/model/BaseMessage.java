/*
 * Stand-in for the WeCom SDK's message base: a request to the WeCom app or its reply.
 */
package com.tencent.wework.api.model;

import android.os.Bundle;

import com.tencent.wework.api.WWAPIFactory;

public class BaseMessage {
	public String transaction;

	public boolean checkArgs() {
		return true;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString(WWAPIFactory.EXTRA_TRANSACTION, transaction);
		return bundle;
	}
}
