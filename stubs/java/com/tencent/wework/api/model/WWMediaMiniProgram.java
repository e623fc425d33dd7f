/*
 * Stand-in for the WeCom SDK's mini-program share message.
 */
package com.tencent.wework.api.model;

import android.os.Bundle;

public class WWMediaMiniProgram extends BaseMessage {
	private static final int THUMB_LIMIT = 32768;

	public String username;
	public String path;
	public String title;
	public String description;
	public String appPkg;
	public String appId;
	public String agentId;
	public String schema;
	public int miniProgramType;
	public byte[] hdImageData;
	public byte[] thumbData;

	@Override
	public boolean checkArgs() {
		return username != null && !username.isEmpty() && path != null
				&& (thumbData == null || thumbData.length <= THUMB_LIMIT);
	}

	@Override
	public Bundle toBundle() {
		Bundle bundle = super.toBundle();
		bundle.putString("username", username);
		bundle.putString("path", path);
		bundle.putString("title", title);
		bundle.putString("description", description);
		bundle.putString("appPkg", appPkg);
		bundle.putString("appId", appId);
		bundle.putString("agentId", agentId);
		bundle.putString("schema", schema);
		bundle.putInt("miniProgramType", miniProgramType);
		bundle.putByteArray("hdImageData", hdImageData);
		bundle.putByteArray("thumbData", thumbData);
		return bundle;
	}
}
