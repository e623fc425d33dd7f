/*
 * Bottom-sheet dialog that loads position groups for a customer and a node, shows one tab per
 * group and lists the positions of the selected group. onCreate wires the views and the adapter
 * first and only then starts the request. On a non-empty result the tabs are built and the first
 * group's positions are copied into mPosList, the list the adapter reads. Switching tabs refills
 * that same list object in place. Close and item clicks are only reported through
 * OnPosDialogListener; the dialog never dismisses itself.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MorePosDialogAdapter;
import com.zalmevik.hiclass.model.PosMoreModel;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class MorePosDialog extends Dialog implements MorePosDialogAdapter.OnChildClickListener {
    private Context mContext;
    private RecyclerView mRvPos;
    MorePosDialogAdapter mPosAdapter;
    private ImageView mIvClose;
    private TabLayout mGroupTab;
    private long mNodeId;
    private long mCustomerId;
    /**
     * This is the list object handed to the adapter in initView, so it must be changed in place
     * and never replaced.
     */
    private List<PosMoreModel.DataBean.PostListBean> mPosList = new ArrayList<>();
    private List<PosMoreModel.DataBean> mGroupTabList;
    public OnPosDialogListener mOnPosListener;

    /**
     * This constructor leaves both ids at 0 and uses the default dialog theme.
     */
    public MorePosDialog(Context context) {
        super(context);
        mContext = context;
    }


    public void setOnPosListener(OnPosDialogListener onPosListener) {
        mOnPosListener = onPosListener;
    }

    public MorePosDialog(Context context, long customerId, long nodeId) {
        super(context, R.style.ShareDialog);
        mContext = context;
        mCustomerId = customerId;
        mNodeId = nodeId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_more_pos);
        initView();
        // initView must run first, because the request callback uses mGroupTab and mPosAdapter.
        initData();
    }

    private void initData() {
        fetchMorePosData(mNodeId, mCustomerId);
    }

    private void initView() {
        mRvPos = findViewById(R.id.rv_pos);
        mIvClose = findViewById(R.id.iv_close);
        mGroupTab = findViewById(R.id.tab_pos);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPosListener != null) {
                    mOnPosListener.onBottomDialogHide();
                }
            }
        });

        LinearLayoutManager lm = new LinearLayoutManager(mContext);
        mRvPos.setLayoutManager(lm);
        mPosAdapter = new MorePosDialogAdapter(mContext, mPosList);
        mRvPos.setAdapter(mPosAdapter);
        mPosAdapter.setOnChildlistener(this);

        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // The window takes the full display width and sits at the bottom, using the slide
        // animation style.
        @SuppressWarnings("deprecation") int width = wm.getDefaultDisplay().getWidth();
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);

        win.setWindowAnimations(R.style.BottomDialog_Animation);
    }

    /**
     * Tab 0 is styled as selected here by hand. TabLayout selects the first tab added, and that
     * happens before the selection listener below is attached, so onTabSelected never runs for it.
     * Tabs are added in groupList order, so a tab's position is also its group's index.
     */
    private void initMapLinesTab(List<PosMoreModel.DataBean> groupList) {
        for (int i = 0; i < groupList.size(); i++) {
            TabLayout.Tab tab = mGroupTab.newTab();
            View itemMapDialogTab =
                    LayoutInflater.from(getContext()).inflate(R.layout.item_tab_map_dialog, null);
            TextView tvTabMapLine = itemMapDialogTab.findViewById(R.id.tv_tab_map);
            View viewBottom = itemMapDialogTab.findViewById(R.id.v_tab_index);
            tvTabMapLine.setText(groupList.get(i).getGroupName());
            if (i == 0) {
                tvTabMapLine.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTabMapLine.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                viewBottom.setVisibility(View.VISIBLE);
            }
            tab.setCustomView(itemMapDialogTab);
            mGroupTab.addTab(tab);
        }

        mGroupTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView tvTabMapLine = tab.getCustomView().findViewById(R.id.tv_tab_map);
                tvTabMapLine.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tvTabMapLine.setTextColor(mContext.getResources().getColor(R.color.color_00BED7));
                tab.getCustomView().findViewById(R.id.v_tab_index).setVisibility(View.VISIBLE);
                // For example, choosing the third tab shows groupList.get(2)'s positions.
                changeGroupData(groupList.get(tab.getPosition()).getPostList());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView tvTabMapLine = tab.getCustomView().findViewById(R.id.tv_tab_map);
                View viewBottom = tab.getCustomView().findViewById(R.id.v_tab_index);
                tvTabMapLine.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tvTabMapLine.setTextColor(mContext.getResources().getColor(R.color.color_666666));
                viewBottom.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The list is cleared and refilled rather than replaced, so the adapter, which holds this
     * list, sees the new rows after notifyDataSetChanged.
     */
    private void changeGroupData(List<PosMoreModel.DataBean.PostListBean> posList) {
        mPosList.clear();
        mPosList.addAll(posList);
        mPosAdapter.notifyDataSetChanged();
    }

    private void fetchMorePosData(long nodeId, long customerId) {
        Log.d("more_point", "fetchMorePosData");
        RequestUtil.getInstance().getPosMore(null, nodeId, customerId,
                new RequestUtil.RequestCallback<List<PosMoreModel.DataBean>>() {
                    @Override
                    public void success(List<PosMoreModel.DataBean> result) {
                        // A null or empty result leaves the dialog with no tabs and an empty list.
                        // A failure only logs.
                        if (result != null && result.size() > 0) {
                            Log.d("more_point", "success: " + result.toString());
                            mGroupTabList = result;
                            initMapLinesTab(mGroupTabList);
                            // Tab 0 is already selected by the first addTab, so this counts as a
                            // reselect, and onTabReselected does nothing. That is why the first
                            // group's positions are copied into mPosList explicitly below.
                            mGroupTab.getTabAt(0).select();

                            mPosList.addAll(mGroupTabList.get(0).getPostList());
                            mPosAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void fail(int code, String e) {
                        Log.d("more_point", "fail: " + e);

                    }
                });
    }

    @Override
    public void onChildClick(PosMoreModel.DataBean.PostListBean posBean) {
        if (mOnPosListener != null) {
            mOnPosListener.onItemClick(posBean);
        }
    }

    public interface OnPosDialogListener {
        void onBottomDialogHide();

        void onItemClick(PosMoreModel.DataBean.PostListBean posBean);
    }
}
