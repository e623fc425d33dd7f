/*
 * Shows the home tab's content and an unread message badge, and keeps both in step with the view's
 * life. Home data can arrive through initData before or after the view exists: mHaveData remembers
 * that it came, and either initData or onViewCreated builds the child ContentFragment, depending
 * on which runs second. The unread count is requested when the view is created and again on each
 * ACTION_MSG_CHANGE local broadcast. The receiver for that broadcast is registered in onCreateView
 * and unregistered in onDestroyView. A pull to refresh stores the new model and passes it to the
 * caller's listener, without rebuilding the columns here.
 */
package com.zalmevik.hiclass.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.MessageCenterActivity;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.model.MessageStatusCount;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

import java.util.List;

/**
 * The home tab: a title bar whose message entry (with the unread count) opens the message centre,
 * and the home page's columns in a ContentFragment.
 */
public class HomeContainerTabFragment extends Fragment {
    /** Sent when messages were read or arrived, so the unread count is fetched again. */
    public static final String ACTION_MSG_CHANGE = "com.zalmevik.hiclass.MSG_CHANGE";
    /**
     * Status code sent with the message count request; refreshUnreadMsgCount passes it to ask for
     * the unread count.
     */
    private static final int MSG_STATUS_UNREAD = 0;

    /** Gets the home page data of a pull to refresh. */
    public interface PullRefreshListener {
        void onRefresh(HomeTypesDataModel result);
    }

    /**
     * Last data given by initData or by a successful refresh. It may be null, and showContent then
     * gives ContentFragment a null column list.
     */
    private HomeTypesDataModel mHomeModel;
    /**
     * Set by initData even when the model is null, so that onViewCreated knows the content is due
     * once the view exists.
     */
    private boolean mHaveData = false;
    private TextView mTvMsgCount;
    /**
     * Only registered between onCreateView and onDestroyView, so it fetches the count only while a
     * view exists.
     */
    private final BroadcastReceiver mMsgChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnreadMsgCount();
        }
    };

    public static HomeContainerTabFragment getInstance() {
        return new HomeContainerTabFragment();
    }

    /**
     * Every home tab whose receiver is registered at that moment requests the unread count again.
     */
    public static void sendMsgChangeBroadCast() {
        LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(new Intent(ACTION_MSG_CHANGE));
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_container, container, false);
        mTvMsgCount = view.findViewById(R.id.tv_home_msg_count);
        view.findViewById(R.id.iv_home_msg).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), MessageCenterActivity.class)));
        // Paired with the unregister in onDestroyView. A view that is created again after a back
        // stack return registers again here.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(mMsgChangeReceiver, new IntentFilter(ACTION_MSG_CHANGE));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If initData ran while there was no view, it skipped the content, so the content is built
        // now.
        if (mHaveData) {
            showContent();
        }
        // Runs on each view creation, so a returning tab shows a current count even if it missed
        // broadcasts while it had no view.
        refreshUnreadMsgCount();
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration from onCreateView; without it the receiver would outlive the
        // view.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mMsgChangeReceiver);
        super.onDestroyView();
    }

    /** The home page data (null when its request failed); the columns show once the view is there. */
    public void initData(HomeTypesDataModel model) {
        mHomeModel = model;
        mHaveData = true;
        // Without a view the child transaction has no container, so the content waits for
        // onViewCreated.
        if (getView() != null) {
            showContent();
        }
    }

    private void showContent() {
        // Stays null when the model, its data or its column list is missing.
        List<HomeTypesDataModel.HomeTypesColumnModel> columns = null;
        if (mHomeModel != null && mHomeModel.getData() != null && mHomeModel.getData().getColumnList() != null) {
            columns = UtilTools.getHomeColumnList(mHomeModel, -1);
        }
        // commitAllowingStateLoss lets this run after the state was saved, for example from a late
        // callback, where a plain commit throws an IllegalStateException.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_home_content, ContentFragment.getInstance(columns))
                .commitAllowingStateLoss();
    }

    /** Fetches the home page again for a pull to refresh; a failed request leaves the page as it is. */
    public void getNetData(PullRefreshListener listener) {
        // Only the stored model changes on success. What the page shows after a refresh is up to
        // the listener.
        RequestUtil.getInstance().getHomePage(getActivity(), new RequestUtil.RequestCallback<HomeTypesDataModel>() {
            @Override
            public void success(HomeTypesDataModel data) {
                mHomeModel = data;
                listener.onRefresh(data);
            }

            @Override
            public void fail(int code, String message) {
            }
        });
    }

    public void refreshUnreadMsgCount() {
        // Null before onCreateView, so a call or broadcast that comes earlier does nothing.
        if (mTvMsgCount == null) {
            return;
        }
        RequestUtil.getInstance().getMessageStatusCount(getActivity(), "", MSG_STATUS_UNREAD,
                new RequestUtil.RequestCallback<MessageStatusCount.Data>() {
                    @Override
                    public void success(MessageStatusCount.Data data) {
                        // A null data counts as zero, which hides the badge.
                        int count = data == null ? 0 : data.getCount();
                        mTvMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                        // The text is capped at three characters: 120 gives "99+", and 7 gives
                        // "7".
                        mTvMsgCount.setText(count > 99 ? "99+" : String.valueOf(count));
                    }

                    @Override
                    public void fail(int code, String message) {
                    }
                });
    }
}
