/*
 * Stand-in for the WeCom SDK's receiver of the WeCom app's replies.
 */
package com.tencent.wework.api;

import com.tencent.wework.api.model.BaseMessage;

public interface IWWAPIEventHandler {
	void handleResp(BaseMessage resp);
}
