/*
 * Shows a ranking board with three tabs, titled from the week, month and year strings, over a list
 * of ranked people, plus a header for the first returned entry. initView builds the tabs and the
 * list; lazyLoad reads the count type and time from the arguments and selects the matching tab,
 * whose listener calls fetchData. fetchData requests the ranking through RequestUtil, fills the
 * header via refreshOwnerInfo, puts the remaining entries in the list shared with
 * CloumRankAdapter, and tells OnRankDataFetchCallbackListener whether the board has data.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.tabs.TabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CloumRankAdapter;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.model.RankListResultModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ScreenUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.ArrayList;
import java.util.List;

public class ColumnFragment extends BaseFragment {

    /**
     * Argument keys read in lazyLoad: the COUNT_TYPE value is sent unchanged with every ranking
     * request, and the COUNT_TIME value chooses which tab is selected first.
     */
    private static final String COUNT_TYPE = "COUNT_TYPE";
    private static final String COUNT_TIME = "COUNT_TIME";
    /**
     * Tab positions; each is also the countTime value sent for that tab, so the order of
     * mTitleList must match them.
     */
    private final static int POSITION_ZERO = 0;
    private final static int POSITION_ONE = 1;
    private final static int POSITION_TWO = 2;

    private LinearLayout mLlData;
    private TextView mNodataTv;
    private TabLayout mTabClassesClassify;
    private String[] mTitleList;
    /**
     * List object held by the adapter; it is cleared and refilled but never replaced, so the
     * adapter keeps seeing the current rows.
     */
    private List<RankListResultModel.PersonInfo> mCloumBeanList = new ArrayList<>();
    /**
     * Full result of the last non-empty fetch, including the first entry that the adapter list
     * drops.
     */
    public List<RankListResultModel.PersonInfo> mRankShareList;
    private CloumRankAdapter mCloumRdapter;
    private RecyclerView mClassesRv;
    private int mCountType;
    private int mCountTime;
    private TextView mTvName;
    private TextView mTvNum;
    private TextView mTvPosition;
    private TextView mTvGrade;
    private ImageView mIvIcon;
    public RankListResultModel.PersonInfo mOwnerInfo;
    private View mLoading_view_ll;
    /**
     * Tab position of the most recent request; -1 until fetchData first runs, and set before the
     * response arrives.
     */
    public int mCheckPosition = -1;

    OnRankDataFetchCallbackListener mOnRankDataFetchCallbackListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_column;
    }



    /**
     * Receives one call after each finished request: true when a success returned at least one
     * entry, false for an empty or null success and for a failure.
     */
    public interface OnRankDataFetchCallbackListener {
        /**
         * @param hasData 当前榜单是否有数据
         */
        void onCheckData(boolean hasData);
    }

    @Override
    protected void initView() {
        Resources res = getActivity().getResources();
        // Array index becomes tab position and so the countTime of the request, e.g. index 1
        // (month) sends countTime 1.
        mTitleList = new String[]{res.getString(R.string.column_week), res.getString(R.string.column_month), res.getString(R.string.column_year)};
        mLoading_view_ll = mRootView.findViewById(R.id.loading_view_ll);
        mLlData = mRootView.findViewById(R.id.ll_data);
        mNodataTv = mRootView.findViewById(R.id.tv_nodata);
        mTabClassesClassify = mRootView.findViewById(R.id.tab_classes_classify);
        mClassesRv = mRootView.findViewById(R.id.rv_classes_video);
        mTvName = mRootView.findViewById(R.id.tv_name);
        mTvNum = mRootView.findViewById(R.id.tv_num);
        mTvPosition = mRootView.findViewById(R.id.tv_position);
        mTvGrade = mRootView.findViewById(R.id.tv_grade);
        mIvIcon = mRootView.findViewById(R.id.iv_icon);
        initClassesClassifyTab();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mClassesRv.setLayoutManager(linearLayoutManager);
        // The adapter is given mCloumBeanList itself, so fetchData changes rows by mutating that
        // list and then calling notifyDataSetChanged.
        mCloumRdapter = new CloumRankAdapter(getContext(), mCloumBeanList);
        mClassesRv.setAdapter(mCloumRdapter);
    }

    @Override
    protected void lazyLoad() {
        // The loading view is hidden only in the fetchData callbacks, so it stays up until a
        // request answers.
        mLoading_view_ll.setVisibility(View.VISIBLE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCountType = bundle.getInt(COUNT_TYPE);
            mCountTime = bundle.getInt(COUNT_TIME);
            //选中对应的时间标签
            switch (mCountTime) {
                case 0:
                    mTabClassesClassify.getTabAt(0).select();
                    break;
                case 1:
                    mTabClassesClassify.getTabAt(1).select();
                    break;
                case 2:
                    mTabClassesClassify.getTabAt(2).select();
                    break;
            }

        }
    }


    private void initClassesClassifyTab() {
        for (int i = 0; i < mTitleList.length; i++) {
            TabLayout.Tab tab = mTabClassesClassify.newTab();
            View tabView = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_classes_classsify, null);
            // Tabs share the screen width equally; a 1080 px wide screen gives three tabs of 360
            // px.
            int w = ScreenUtil.getScreenWidth(getContext()) / (mTitleList.length);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            tabView.setLayoutParams(params);
            TextView tv = tabView.findViewById(R.id.tv_classed_classify_name);
            tv.setText(mTitleList[i]);
            View view_classes_classify_navigation = tabView.findViewById(R.id.view_classes_classify_navigation);
            tab.setCustomView(tabView);
            // Added with selected set to false so no tab is auto-selected and no request starts
            // before lazyLoad picks one.
            mTabClassesClassify.addTab(tab, false);
        }
        mTabClassesClassify.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView tv = tab.getCustomView().findViewById(R.id.tv_classed_classify_name);
                tv.setTextColor(getResources().getColor(R.color.color_00BED7));
                View view_classes_classify_navigation = tab.getCustomView().findViewById(R.id.view_classes_classify_navigation);
                view_classes_classify_navigation.setVisibility(View.VISIBLE);
                int position = tab.getPosition();
                // Each tab position is passed as the countTime argument together with the count
                // type from the arguments; a position above 2 starts no request.
                switch (position) {
                    case POSITION_ZERO:
                        fetchData(POSITION_ZERO,mCountType);
                        break;
                    case POSITION_ONE:
                        fetchData(POSITION_ONE,mCountType);
                        break;
                    case POSITION_TWO:
                        fetchData(POSITION_TWO,mCountType);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() == null) {
                    return;
                }
                TextView tv = tab.getCustomView().findViewById(R.id.tv_classed_classify_name);
                tv.setTextColor(getResources().getColor(R.color.color_666666));
                View view_classes_classify_navigation = tab.getCustomView().findViewById(R.id.view_classes_classify_navigation);
                view_classes_classify_navigation.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void refreshOwnerInfo(RankListResultModel.PersonInfo data) {
        mTvName.setText(data.getName());
        // An order number of -1 shows the empty-grade and empty-person strings instead of a score
        // and rank.
        if (data.getOrderNum() == -1) {
            mTvGrade.setText(getResources().getString(R.string.column_grade_empty));
            mTvNum.setText(getResources().getString(R.string.person_empty));
        } else {
            mTvGrade.setText(data.getScore());
            mTvNum.setText("" + data.getOrderNum());
        }
        mTvPosition.setText(data.getDept());

        FilletTransformation filletTransformation = new FilletTransformation(4);
        RequestOptions requestOptions = new RequestOptions();
        // Fallback image when loading fails; replaced below by a name-based head image when the
        // name is not empty, since a later error() call overrides this one.
        requestOptions = requestOptions.error(R.drawable.icon_default_person);
        if (!TextUtils.isEmpty(data.getName())) {
            int height = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
            int width = getResources().getDimensionPixelOffset(R.dimen.webdemen_50);
            requestOptions = requestOptions.error(ImageUtil.getNameDefaultHead(data.getName()));
        }
        // Skipping the memory cache means a refresh does not reuse an image held in Glide's memory
        // cache.
        requestOptions = requestOptions.placeholder(R.drawable.shape_placeholder_bg).skipMemoryCache(true);
        requestOptions = requestOptions.transform(filletTransformation);
        if (mActivity instanceof Activity) {
            if (!mActivity.isFinishing()) {
                Glide.with(mActivity).load(data.getPic()).apply(requestOptions).
                        into(mIvIcon);
            }
        }
    }

    private void fetchData(int countTime, int countType) {
        // Recorded before the request, so it shows the tab asked for even if the request later
        // fails.
        mCheckPosition = countTime;
        RequestUtil.getInstance().getRankList(mActivity, countTime, countType, new RequestUtil.RequestCallback<List<RankListResultModel.PersonInfo>>() {
            @Override
            public void success(List<RankListResultModel.PersonInfo> result) {
                // Callbacks that arrive after the host activity began finishing change no views
                // and notify no listener.
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                mLoading_view_ll.setVisibility(View.GONE);
                mCloumBeanList.clear();
                if (result != null && result.size() > 0) {
                    mLlData.setVisibility(View.VISIBLE);
                    mNodataTv.setVisibility(View.GONE);
                    // The result is copied into the adapter list, and the first entry goes to the
                    // header and is then removed from that copy only: a 5-entry result gives 1
                    // header entry, 4 list rows, and mRankShareList keeps all 5.
                    mCloumBeanList.addAll(result);
                    mRankShareList = result;
                    mOwnerInfo = mCloumBeanList.get(0);
                    refreshOwnerInfo(mOwnerInfo);
                    mCloumBeanList.remove(0);
                    mCloumRdapter.notifyDataSetChanged();
                    if (mOnRankDataFetchCallbackListener != null) {
                        mOnRankDataFetchCallbackListener.onCheckData(true);
                    }
                } else {
                    // Empty or null result: the no-data text replaces the data area, and the
                    // listener receives false.
                    mNodataTv.setVisibility(View.VISIBLE);
                    mLlData.setVisibility(View.GONE);
                    if (mOnRankDataFetchCallbackListener != null) {
                        mOnRankDataFetchCallbackListener.onCheckData(false);
                    }
                }
            }

            @Override
            public void fail(int status, String msg) {
                if (getActivity() != null && getActivity().isFinishing()) {
                    return;
                }
                // A failure is reported to the listener the same way as an empty result, and the
                // no-data text is shown.
                if (mOnRankDataFetchCallbackListener != null) {
                    mOnRankDataFetchCallbackListener.onCheckData(false);
                }
                mLoading_view_ll.setVisibility(View.GONE);
                mNodataTv.setVisibility(View.VISIBLE);
                mLlData.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnRankDataFetchCallbackListener(OnRankDataFetchCallbackListener mOnRankDataFetchCallbackListener) {
        this.mOnRankDataFetchCallbackListener = mOnRankDataFetchCallbackListener;
    }
}
