/*
 * Shows a contact list with an alphabetic index bar, floating section headers and a loading
 * spinner, all fed from one shared list, mData. loadDataSource clears that list and picks a loader
 * by type; each loader fetches friends, blacklisted users or joined groups from the IM SDK, turns
 * them into ContactItemBean rows and passes the list to setDataSource. setDataSource hides the
 * spinner and gives the same list to the adapter, index bar and decoration. When group info has
 * been set, friends who are already group members are shown selected and disabled.
 */
package com.zalmevik.mall.im.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.mall.R;
import com.tencent.imsdk.v2.V2TIMFriendInfo;
import com.tencent.imsdk.v2.V2TIMGroupInfo;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.component.CustomLinearLayoutManager;
import com.tencent.qcloud.tim.uikit.component.indexlib.IndexBar.widget.IndexBar;
import com.tencent.qcloud.tim.uikit.component.indexlib.suspension.SuspensionDecoration;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactAdapter;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactItemBean;
import com.tencent.qcloud.tim.uikit.modules.contact.ContactListView;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.member.GroupMemberInfo;
import com.tencent.qcloud.tim.uikit.utils.BackgroundTasks;
import com.tencent.qcloud.tim.uikit.utils.TUIKitLog;
import com.tencent.qcloud.tim.uikit.utils.ThreadHelper;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class MyContactListView extends ContactListView {
    private static final String TAG = MyContactListView.class.getSimpleName();
    /**
     * Index tag for the two pinned rows added in contact-list mode, so they share one header above
     * the alphabetic sections.
     */
    private static final String INDEX_STRING_TOP = "↑";
    private RecyclerView mRv;
    private ContactAdapter mAdapter;
    /**
     * The adapter, decoration and index bar all read this list, and the loaders change it in
     * place, which is why every reload clears it first.
     */
    private List<ContactItemBean> mData = new ArrayList<>();

    private SuspensionDecoration mDecoration;
    private IndexBar mIndexBar;
    private TextView mTvSideBarHint;
    private CustomLinearLayoutManager mManager;

    private GroupInfo mGroupInfo;
    private ProgressBar mContactLoadingBar;

    public MyContactListView(Context context) {
        super(context);
        init();
    }

    public MyContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor. The same layout manager is given to both the RecyclerView and
     * the IndexBar.
     */
    private void init() {
        inflate(getContext(), R.layout.contact_list, this);
        mRv = findViewById(R.id.contact_member_list);
        mManager = new CustomLinearLayoutManager(getContext());
        mRv.setLayoutManager(mManager);
        mAdapter = new ContactAdapter(mData);
        mRv.setAdapter(mAdapter);
        // The decoration gets the same list object as the adapter, so both see the same rows when
        // the list changes in place.
        mRv.addItemDecoration(mDecoration = new SuspensionDecoration(getContext(), mData));

        mTvSideBarHint = findViewById(R.id.contact_tvSideBarHint);//hint 中间显示的taost
        mIndexBar = findViewById(R.id.contact_indexBar);
        mIndexBar
              .setPressedShowTextView(mTvSideBarHint)//设置HintTextView
              .setNeedRealIndex(false)//设置是否需要真实的索引
              .setLayoutManager(mManager);//设置RecyclerView的LayoutManager
        mContactLoadingBar = findViewById(R.id.contact_loading_bar);
    }

    @Override
    public ContactAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setDataSource(List<ContactItemBean> contactList) {
        // Once results arrive, the loading spinner is hidden. Whatever list is passed in becomes
        // mData, and later loads fill that list.
        mContactLoadingBar.setVisibility(GONE);
        mData = contactList;
        mAdapter.setDataSource(mData);
        mIndexBar.setSourceDatas(mData).invalidate();
        mDecoration.setDatas(mData);
    }

    @Override
    public void setSingleSelectMode(boolean singleSelect) {
        mAdapter.setSingleSelectMode(singleSelect);
    }

    @Override
    public void setOnSelectChangeListener(ContactListView.OnSelectChangedListener listener) {
        mAdapter.setOnSelectChangedListener(listener);
    }

    @Override
    public void setOnItemClickListener(ContactListView.OnItemClickListener listener) {
        mAdapter.setOnItemClickListener(listener);
    }

    @Override
    public void loadDataSource(int type) {
        // The spinner stays visible until a loader calls setDataSource or reports an error.
        mContactLoadingBar.setVisibility(VISIBLE);
        mData.clear();
        // For a type with no matching case, no loader runs, so setDataSource is never called and
        // only the emptied list is drawn.
        switch (type) {
            case DataSource.FRIEND_LIST:
                loadFriendListDataAsync();
                break;
            case DataSource.BLACK_LIST:
                loadBlackListData();
                break;
            case DataSource.GROUP_LIST:
                loadGroupListData();
                break;
            case DataSource.CONTACT_LIST:
                // The two pinned rows are added before the friend loader runs. That loader appends
                // rather than clears, so these rows stay at the top.
                mData.add((ContactItemBean) new ContactItemBean(getResources().getString(R.string.new_friend)).setTop(true).setBaseIndexTag(INDEX_STRING_TOP));
                mData.add((ContactItemBean) new ContactItemBean(getResources().getString(R.string.group)).setTop(true).setBaseIndexTag(INDEX_STRING_TOP));
                loadFriendListDataAsync();
                break;
            default:
                break;
        }
        // This runs straight away, before any async result arrives, so it only draws the cleared
        // list or the two pinned rows.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setGroupInfo(GroupInfo info) {
        mGroupInfo = info;
    }

    /**
     * Checks every group member against every contact. A contact whose id equals a member's
     * account is marked selected and disabled. Example: members [a, b] and contacts [a, c] leave a
     * selected and disabled, c unchanged, and one refresh posted. It does nothing when no group
     * info was set.
     */
    private void updateStatus(List<ContactItemBean> value) {
        if (mGroupInfo == null) {
            return;
        }
        List<GroupMemberInfo> memberList = mGroupInfo.getMemberDetails();
        boolean update = false;
        if (memberList.size() > 0) {
            for (GroupMemberInfo member : memberList) {
                for (ContactItemBean bean : value) {
                    if (member.getAccount().equals(bean.getId())) {
                        bean.setSelected(true);
                        bean.setEnable(false);
                        update = true;
                    }
                }
            }
        }
        // The refresh is posted to the UI thread, and only when at least one row changed.
        if (update) {
            BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Runs the SDK friend-list request inside a ThreadHelper.INST task. On error it logs, shows a
     * toast and hides the spinner on the UI thread. On success it passes the list on to
     * assembleFriendListData.
     */
    private void loadFriendListDataAsync() {
        TUIKitLog.i(TAG, "loadFriendListDataAsync");
        ThreadHelper.INST.execute(new Runnable() {
            @Override
            public void run() {
                V2TIMManager.getFriendshipManager().getFriendList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                        TUIKitLog.e(TAG, "loadFriendListDataAsync err code:" + code + ", desc:" + desc);
                        ToastUtil.toastShortMessage("loadFriendList error code = " + code + ", desc = " + desc);
                        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mContactLoadingBar.setVisibility(GONE);
                            }
                        });
                    }

                    @Override
                    public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                        // A null result is treated as empty, so setDataSource still runs and the
                        // spinner is hidden.
                        if (v2TIMFriendInfos == null) {
                            v2TIMFriendInfos = new ArrayList<>();
                        }
                        TUIKitLog.i(TAG, "loadFriendListDataAsync->getFriendList:" + v2TIMFriendInfos.size());
                        assembleFriendListData(v2TIMFriendInfos);
                    }
                });
            }
        });
    }

    /**
     * Appends to mData rather than clearing it, which keeps the pinned rows from contact-list
     * mode. Member status is applied before the list is handed to setDataSource.
     */
    private void assembleFriendListData(List<V2TIMFriendInfo> value) {
        for(V2TIMFriendInfo f : value) {
            ContactItemBean contact = new ContactItemBean();
            contact.covertTIMFriend(f);
            mData.add(contact);
        }
        updateStatus(mData);
        setDataSource(mData);
    }

    private void loadBlackListData() {
        TUIKitLog.i(TAG, "loadBlackListData");
        V2TIMManager.getFriendshipManager().getBlackList(new V2TIMValueCallback<List<V2TIMFriendInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getBlackList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                // Here the spinner is hidden directly, not through runOnUiThread.
                mContactLoadingBar.setVisibility(GONE);
            }

            @Override
            public void onSuccess(List<V2TIMFriendInfo> v2TIMFriendInfos) {
                TUIKitLog.i(TAG, "getBlackList success: " + v2TIMFriendInfos.size());
                if (v2TIMFriendInfos.size() == 0) {
                    TUIKitLog.i(TAG, "getBlackList success but no data");
                }
                // Cleared again before filling, and every row is flagged as blacklisted.
                mData.clear();
                for(V2TIMFriendInfo friend : v2TIMFriendInfos) {
                    ContactItemBean contact = new ContactItemBean();
                    contact.covertTIMFriend(friend).setBlackList(true);
                    mData.add(contact);
                }
                setDataSource(mData);
            }
        });
    }

    private void loadGroupListData() {
        TUIKitLog.i(TAG, "loadGroupListData");
        V2TIMManager.getGroupManager().getJoinedGroupList(new V2TIMValueCallback<List<V2TIMGroupInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TUIKitLog.e(TAG, "getGroupList err code = " + code + ", desc = " + desc);
                ToastUtil.toastShortMessage("Error code = " + code + ", desc = " + desc);
                mContactLoadingBar.setVisibility(GONE);
            }

            @Override
            public void onSuccess(List<V2TIMGroupInfo> v2TIMGroupInfos) {
                TUIKitLog.i(TAG, "getGroupList success: " + v2TIMGroupInfos.size());
                if (v2TIMGroupInfos.size() == 0) {
                    TUIKitLog.i(TAG, "getGroupList success but no data");
                }
                // Each joined group becomes one row; covertTIMGroupBaseInfo returns the bean that
                // is then added.
                mData.clear();
                for(V2TIMGroupInfo g : v2TIMGroupInfos) {
                    ContactItemBean contact = new ContactItemBean();
                    mData.add(contact.covertTIMGroupBaseInfo(g));
                }
                setDataSource(mData);
            }
        });
    }

    @Override
    public List<ContactItemBean> getGroupData() {
        return mData;
    }

    /**
     * Type codes that choose the loader in loadDataSource; UNKNOWN matches no case.
     */
    public static class DataSource {
        public static final int BLACK_LIST = 2;
        public static final int CONTACT_LIST = 4;
        public static final int FRIEND_LIST = 1;
        public static final int GROUP_LIST = 3;
        public static final int UNKNOWN = -1;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ContactItemBean contact);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(ContactItemBean contact, boolean selected);
    }

}
