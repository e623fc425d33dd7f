/*
 * Shows a learning route map. The customer's lines are fetched through RequestUtil, and the result
 * is posted as FETCH_SUCCESS or FETCH_FAILED to onHandleMessage, which builds one tab per line and
 * draws the selected line's nodes with MapLineAdapter in the map container. View sizes are scaled
 * from a 375 by 808 dp reference by ratios computed in initView, so initView must run before any
 * fetch or resume. lazyLoad does the first load, and each onResume fetches again to refresh the
 * lines already shown. Tapping a node opens either a MorePosDialog or JobDetialsActivity, and
 * timings are reported under FUNC_SECONDARY_PAGE.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.google.android.material.tabs.TabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.JobDetialsActivity;
import com.zalmevik.hiclass.activity.SingleFragmentActivity;
import com.zalmevik.hiclass.adapter.MapLineAdapter;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.MapLineModel;
import com.zalmevik.hiclass.model.PosMoreModel;
import com.zalmevik.hiclass.util.DpUtil;
import com.zalmevik.hiclass.util.PhoneUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.MorePosDialog;
import com.zalmevik.hiclass.view.PathView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：学习路线图页面
 */
public class MapLinesFragment extends BaseFragment implements MorePosDialog.OnPosDialogListener {
    private static final String TAG = MapLinesFragment.class.getSimpleName();

    public static final String POST_ID = "postId";
    public static final String TRAINPOST_ID = "trainPostId";
    public static final String TRAINPOST_NAME = "TRAINPOST_NAME";
    public static final String WAY_ID = "wayId";
    public static final String CUSTOMER_ID = "customerId";

    /**
     * A node whose getHasMore() equals this value opens the more-posts dialog instead of going
     * straight to the job details page.
     */
    private static final int HAS_MORE = 1;

    /**
     * Stays -1 until refreshMapLinePos draws a line, and is then sent as the WAY_ID extra with
     * every details intent.
     */
    private long mWayId = -1;

    PathView mPathView;
    MapLineAdapter mMapLineAdapter;
    /**
     * Message codes that the fetch callbacks post and onHandleMessage handles.
     */
    public static final int FETCH_SUCCESS = 0x9990;
    public static final int FETCH_FAILED = 0x9991;
    /**
     * Stays null until a FETCH_SUCCESS message has been handled, and refreshProgress reads null as
     * "nothing loaded yet".
     */
    List<MapLineModel.DataBean> mLineList;
    FrameLayout mMapView;

    MapLineModel mMapLineModel;
    //标题区域
    private RelativeLayout mTitleView;
    //底部区域
    private LinearLayout mBottomView;
    private View mLoading_view_ll;
    //暂无数据页面
    private RelativeLayout mNodataRl;
    //中间主体内容
    private RelativeLayout mRlcomtent;
    //tablayout
    private TabLayout mLinesTab;

    //根据不同屏幕等比例缩放
    float mReferWid = 375f;
    /**
     * Reference screen size in dp; the actual size in dp is divided by these values to get the
     * scale ratios.
     */
    float mReferHei = 808;
    int mScreenWid;
    int mScreenHei;
    float mWeiRat;
    float mHeiRat;
    /**
     * Half the screen width in pixels, passed to every MapLineAdapter.
     */
    int mSelf;

    /**
     * The same list instance is shared with each adapter; refreshMapLinePos clears and refills it
     * rather than replacing it.
     */
    List<MapLineModel.DataBean.WayDetailBean> mPosiTionList = new ArrayList<>();
    private Dialog mMorePosDialog;

    public static MapLinesFragment getInstance() {
        return new MapLinesFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map_lines;
    }

    @Override
    protected void initView() {
        // Screen size in pixels is read first, because every ratio below and all later layout
        // sizing depend on it.
        mScreenHei = PhoneUtil.getPhoneHei(getContext());
        mScreenWid = PhoneUtil.getPhoneWid(getContext());

        //按照高度计算缩放比例
        mHeiRat = DpUtil.px2dp(getContext(), mScreenHei) / mReferHei;
        //根据当前屏幕宽度确定self_pose位置
        mSelf = mScreenWid / 2;

        //按照宽度计算缩放比例
        mWeiRat = DpUtil.px2dp(getContext(), PhoneUtil.getPhoneWid(getContext()) / mReferWid);

        //对图片等View进行处理
        fixRatView();


    }

    /**
     * 对图片等View进行处理
     */
    private void fixRatView() {
        // Looks up the views and sizes the title and map container by the height ratio, then
        // creates a first adapter and the shared PathView.
        mLoading_view_ll = mRootView.findViewById(R.id.loading_view_ll);
        mTitleView = (RelativeLayout) mRootView.findViewById(R.id.rl_title);
        mBottomView = (LinearLayout) mRootView.findViewById(R.id.ll_bottom);
        mNodataRl = (RelativeLayout) mRootView.findViewById(R.id.rl_no_data);
        mRlcomtent = (RelativeLayout) mRootView.findViewById(R.id.rl_content);
        // Title height is the dimen's pixel size times mHeiRat; for example, 144 px with a ratio
        // of 0.9 gives 129 px.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleView.getLayoutParams();
        //标题栏高度按高度缩放比例处理
        layoutParams.height = renderResouseHeiDp(R.dimen.webdemen_48);
        mTitleView.setLayoutParams(layoutParams);

        mLinesTab = (TabLayout) mRootView.findViewById(R.id.tab_classes_classify);

        mMapView = (FrameLayout) mRootView.findViewById(R.id.fl_container);
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
        layoutparams.height = renderResouseHeiDp(R.dimen.webdemen_740);
        mMapView.setLayoutParams(layoutparams);
        // This first adapter gets an empty node list and isShowAll 0; refreshMapLinePos replaces
        // it once a line with nodes is drawn.
        mMapLineAdapter = new MapLineAdapter(getContext(), mSelf, mWeiRat, mHeiRat, mPosiTionList, mMapView,0);
        mMapLineAdapter.setOnClickPosViewListener(new MapLineAdapter.OnClickPosViewListener() {
            @Override
            public void onClick(MapLineModel.DataBean.WayDetailBean posBean) {

                if (HAS_MORE == posBean.getHasMore()) {
                    showMorePosDialog(SPUtil.getInstance().getCustomerId(), posBean.getNodeId());
                } else {
                    Intent intent = new Intent(getActivity(), JobDetialsActivity.class);
                    intent.putExtra(WAY_ID, mWayId);
                    intent.putExtra(TRAINPOST_ID, posBean.getTrainPostId());
                    intent.putExtra(POST_ID, posBean.getPostId());
                    intent.putExtra(TRAINPOST_NAME, posBean.getPostName());
                    intent.putExtra(CUSTOMER_ID, SPUtil.getInstance().getCustomerId());
                    startActivity(intent);
                }

            }
        });
        // Created once and added back into mMapView each time a line is drawn.
        mPathView = new PathView(getContext(), mWeiRat, mHeiRat);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != getActivity()) {
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(Utils.getApp(), R.color.colorPrimary), false);
        }
        Log.e(TAG, "onResume: map line fragment");
        // Restarts the adapter animation each time the page becomes visible.
        if (mMapLineAdapter != null) {
            mMapLineAdapter.starAnimator();
        }
        // Runs on every resume, including the first one, when mLineList is still null and a
        // successful response changes nothing beyond hiding the loader.
        refreshProgress();

    }

    /**
     * 更新进度
     */
    private void refreshProgress() {
        mLoading_view_ll.setVisibility(View.VISIBLE);
        // The tab position is captured before the request, so the callback redraws the tab that
        // was selected when the request started.
        int position = mLinesTab.getSelectedTabPosition();
        RequestUtil.getInstance().getMapLinesResult((Activity) getContext(), SPUtil.getInstance().getCustomerId(), new RequestUtil.RequestCallback<MapLineModel>() {
            @Override
            public void success(MapLineModel mapLineModel) {
                // Drops the result if the hosting activity is finishing.
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                mLoading_view_ll.setVisibility(View.GONE);
                if (null == mapLineModel) {
                    return;
                }
                List<MapLineModel.DataBean> list = mapLineModel.getData();
                // Updates only after an earlier load has been shown, because mLineList is non-null
                // only then.
                if (null != list && null != mLineList) {
                    mMapLineModel.setData(list);
                    if (list.size() == mLineList.size()) {
                        if (mNodataRl.getVisibility() == View.VISIBLE) {
                            mNodataRl.setVisibility(View.GONE);
                        }
                        if (mRlcomtent.getVisibility() == View.GONE) {
                            mNodataRl.setVisibility(View.VISIBLE);
                        }
                        mLineList = mMapLineModel.getData();

                        // Guards against position -1, which means no tab is selected, and against
                        // an index beyond the new list.
                        if (mLineList != null && position >= 0 && position < mLineList.size()) {
                            refreshMapLinePos(mLineList.get(position));
                        }
                    } else {
                        sendEmptyMessage(FETCH_SUCCESS);
                    }
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                mLoading_view_ll.setVisibility(View.GONE);
                // A failed refresh shows the no-data state only when nothing has been loaded yet,
                // so a map already on screen stays.
                if (null == mLineList) {
                    sendEmptyMessage(FETCH_FAILED);
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Page key FUNC_SECONDARY_PAGE is used for the start time here, the network times around
        // the request, and the report sent after each line is drawn.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        // The first load shows the loader, and the loader is hidden when either message is
        // handled.
        mLoading_view_ll.setVisibility(View.VISIBLE);
        fetchMapLineData(SPUtil.getInstance().getCustomerId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case FETCH_SUCCESS:
                mLoading_view_ll.setVisibility(View.GONE);
                mNodataRl.setVisibility(View.GONE);
                // A null model or an empty data list falls through to the no-data state.
                mLineList = null == mMapLineModel ? null : mMapLineModel.getData();
                if (null != mLineList && mLineList.size() > 0) {
                    mNodataRl.setVisibility(View.GONE);
                    mRlcomtent.setVisibility(View.VISIBLE);
                    // Tabs are rebuilt here, so a change in line count during a refresh also lands
                    // here.
                    initMapLinesTab();
                    mLinesTab.getTabAt(0).select();
                    refreshMapLinePos(mLineList.get(0));
                } else {
                    mNodataRl.setVisibility(View.VISIBLE);
                    mRlcomtent.setVisibility(View.GONE);
                }
                break;
            case FETCH_FAILED:
                mLoading_view_ll.setVisibility(View.GONE);
                mNodataRl.setVisibility(View.VISIBLE);
                mRlcomtent.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a SingleFragmentActivity host gets its page background colored.
        if (context instanceof SingleFragmentActivity) {
            ((SingleFragmentActivity) context).setPageBg(R.color.color_03C6DF);
        }

    }

    private void initMapLinesTab() {
        // Old tabs and listeners are cleared first, so rebuilding never stacks a second selection
        // listener.
        mLinesTab.removeAllTabs();
        mLinesTab.clearOnTabSelectedListeners();
        for (int i = 0; i < mLineList.size(); i++) {
            TabLayout.Tab tab = mLinesTab.newTab();
            View view = LayoutInflater.from(mLinesTab.getContext()).inflate(R.layout.item_tab_map, mLinesTab, false);
            TextView titleText = view.findViewById(R.id.tv_tab_map);
            titleText.setText(mLineList.get(i).getWayName());
            // The first tab starts in bold to match the initial selection; after that the listener
            // switches bold on and off.
            if (i == 0) {
                titleText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            tab.setCustomView(view);
            mLinesTab.addTab(tab);
        }
        mLinesTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (null == tab.getCustomView()) {
                    return;
                }
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_map);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                // Tabs are added in mLineList order, so the tab position indexes straight into the
                // list.
                refreshMapLinePos(mLineList.get(tab.getPosition()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (null == tab.getCustomView()) {
                    return;
                }
                TextView textView = tab.getCustomView().findViewById(R.id.tv_tab_map);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void fetchMapLineData(long customerId) {
        // Network start and end times are recorded around the request, and either outcome sets the
        // end time.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        RequestUtil.getInstance().getMapLinesResult((Activity) getContext(), customerId, new RequestUtil.RequestCallback<MapLineModel>() {
            @Override
            public void success(MapLineModel mapLineModel) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                // The model is stored before the message is posted, because onHandleMessage reads
                // mMapLineModel rather than the message.
                mMapLineModel = mapLineModel;
                sendEmptyMessage(FETCH_SUCCESS);
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                // The initial fetch always shows the failed state on error, unlike the refresh
                // path.
                sendEmptyMessage(FETCH_FAILED);
            }
        });
    }

    /**
     * 刷新mLinesTab切换的路线图位置
     */
    private void refreshMapLinePos(MapLineModel.DataBean dataBean) {
        // Redraws the map for one line: it records the way id, resets the shared node list and
        // container, and builds a new adapter when the line has nodes.
        mWayId = dataBean.getWayId();
        mPosiTionList.clear();
        // The container is emptied and the path view and bottom view are re-added, so a line
        // without nodes shows only those two views.
        mMapView.removeAllViews();
        mMapView.addView(mPathView);
        mMapView.addView(mBottomView);
        if (null == dataBean.getWayDetail() || dataBean.getWayDetail().size() <= 0) {
            //空数据
        } else {
            mPosiTionList.addAll(dataBean.getWayDetail());
            // A new adapter is built for each line drawn, with that line's isShowAll flag and a
            // click listener matching the one in fixRatView.
            mMapLineAdapter = new MapLineAdapter(getContext(), mSelf, mWeiRat, mHeiRat, mPosiTionList, mMapView,dataBean.getIsShowAll());
            mMapLineAdapter.setOnClickPosViewListener(new MapLineAdapter.OnClickPosViewListener() {
                @Override
                public void onClick(MapLineModel.DataBean.WayDetailBean posBean) {
                    if (HAS_MORE == posBean.getHasMore()) {
                        showMorePosDialog(SPUtil.getInstance().getCustomerId(), posBean.getNodeId());
                    } else {
                        Intent intent = new Intent(getActivity(), JobDetialsActivity.class);
                        intent.putExtra(WAY_ID, mWayId);
                        intent.putExtra(POST_ID, posBean.getPostId());
                        intent.putExtra(TRAINPOST_ID, posBean.getTrainPostId());
                        intent.putExtra(TRAINPOST_NAME, posBean.getPostName());
                        intent.putExtra(CUSTOMER_ID, SPUtil.getInstance().getCustomerId());
                        startActivity(intent);

                    }

                }
            });
        }
        // A performance report is sent each time a line is drawn, tab switches and refreshes
        // included.
        if (null != getActivity()) {
            PagePerformanceReporter.getInstance().report(getActivity(), PageFunctionType.FUNC_SECONDARY_PAGE);
        }
    }

    private void showMorePosDialog(long customerId, long nodeId) {
        // The dialog reports back through this fragment as its OnPosDialogListener, by way of
        // onItemClick and onBottomDialogHide.
        mMorePosDialog = new MorePosDialog(getContext(), customerId, nodeId);
        ((MorePosDialog) mMorePosDialog).setOnPosListener(this);
        mMorePosDialog.show();
    }

    /**
     * 获取尺寸资源的像素值 并乘以高度缩放比例
     *
     * @param id 尺寸资源id
     * @return 缩放后的像素值
     */
    private int renderResouseHeiDp(int id) {
        // Converts a dimen to pixels and scales it by the height ratio, truncating the result
        // toward zero.
        return (int) (mActivity.getResources().getDimensionPixelSize(id) * mHeiRat);
    }

    @Override
    public void onItemClick(PosMoreModel.DataBean.PostListBean postListBean) {
        // A post chosen in the dialog opens details with the same extras as a node tap, using
        // mWayId from the line currently drawn.
        Intent intent = new Intent(getActivity(), JobDetialsActivity.class);
        intent.putExtra(WAY_ID, mWayId);
        intent.putExtra(POST_ID, postListBean.getPostId());
        intent.putExtra(TRAINPOST_ID, postListBean.getTrainPostId());
        intent.putExtra(TRAINPOST_NAME, postListBean.getPostName());
        intent.putExtra(CUSTOMER_ID, SPUtil.getInstance().getCustomerId());
        startActivity(intent);
    }

    @Override
    public void onBottomDialogHide() {
        // Dismisses only a dialog that exists and is still showing.
        if (mMorePosDialog != null && mMorePosDialog.isShowing()) {
            mMorePosDialog.dismiss();
        }
    }


}
