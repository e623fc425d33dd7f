/*
 * Stand-in for TUIKit's group member (TUIKit is not served).
 */
package com.tencent.qcloud.tim.uikit.modules.group.member;

public class GroupMemberInfo {
	private String account;

	public String getAccount() {
		return account;
	}
}
