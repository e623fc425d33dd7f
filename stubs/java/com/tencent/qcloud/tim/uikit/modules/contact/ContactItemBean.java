/*
 * Stand-in for TUIKit's contact row (TUIKit is not served): a friend, a group or a fixed row,
 * with the index letter it sorts under.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;

public class ContactItemBean {
	private String id;
	private String remark;
	private String nickname;
	private String baseIndexTag;
	private boolean top;
	private boolean selected;
	private boolean enable = true;
	private boolean blackList;
	private boolean group;

	public ContactItemBean() {
	}

	public ContactItemBean(String nickname) {
		this.id = nickname;
		this.nickname = nickname;
	}

	public ContactItemBean covertTIMFriend(V2TIMFriendInfo friend) {
		id = friend.getUserID();
		remark = friend.getFriendRemark();
		nickname = friend.getUserProfile() != null ? friend.getUserProfile().getNickName() : null;
		return this;
	}

	public ContactItemBean covertTIMGroupBaseInfo(V2TIMGroupInfo info) {
		id = info.getGroupID();
		remark = info.getGroupName();
		group = true;
		return this;
	}

	public String getId() {
		return id;
	}

	/** The remark, else the nickname, else the id. */
	public String getDisplayName() {
		if (remark != null && !remark.isEmpty()) {
			return remark;
		}
		return nickname != null && !nickname.isEmpty() ? nickname : id;
	}

	/** The set tag, else the display name's first letter (A-Z), else "#". */
	public String getBaseIndexTag() {
		if (baseIndexTag != null) {
			return baseIndexTag;
		}
		String name = getDisplayName();
		char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
		return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
	}

	public ContactItemBean setBaseIndexTag(String tag) {
		baseIndexTag = tag;
		return this;
	}

	public boolean isTop() {
		return top;
	}

	public ContactItemBean setTop(boolean top) {
		this.top = top;
		return this;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isBlackList() {
		return blackList;
	}

	public void setBlackList(boolean blackList) {
		this.blackList = blackList;
	}

	public boolean isGroup() {
		return group;
	}
}
