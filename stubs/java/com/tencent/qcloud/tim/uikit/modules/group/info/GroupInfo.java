/*
 * Stand-in for TUIKit's group details (TUIKit is not served).
 */
package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo {
	private final List<GroupMemberInfo> memberDetails = new ArrayList<>();

	public List<GroupMemberInfo> getMemberDetails() {
		return memberDetails;
	}
}
