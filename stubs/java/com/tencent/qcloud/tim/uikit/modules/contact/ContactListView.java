/*
 * Stand-in for TUIKit's contact list view (TUIKit is not served): the surface a contact list
 * fills in, with its two listener types.
 */
package com.tencent.qcloud.tim.uikit.modules.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

import java.util.List;

/**
 * Abstract in this stub, while TUIKit's ContactListView is a concrete view that builds its own
 * list and index bar: a subclass must supply every method here.
 */
public abstract class ContactListView extends LinearLayout {
	public ContactListView(Context context) {
		super(context);
	}

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract ContactAdapter getAdapter();

	public abstract void setDataSource(List<ContactItemBean> contactList);

	public abstract void setSingleSelectMode(boolean singleSelect);

	public abstract void setOnSelectChangeListener(OnSelectChangedListener listener);

	public abstract void setOnItemClickListener(OnItemClickListener listener);

	public abstract void loadDataSource(int type);

	public abstract void setGroupInfo(GroupInfo info);

	public abstract List<ContactItemBean> getGroupData();

	public interface OnSelectChangedListener {
		void onSelectChanged(ContactItemBean contact, boolean selected);
	}

	public interface OnItemClickListener {
		void onItemClick(int position, ContactItemBean contact);
	}
}
