/*
 * Shows a paged list of study records plus total credit and class hours, filtered by a time period
 * and a study source picked from two drop-down popups. onCreate binds the views and starts the
 * first request. Pull-to-refresh, load-more and filter picks all end in getData, which requests
 * page mPage with the current timeType and source. Accepted replies fill the shared mList, and
 * each request carries a sequence number so only the newest reply updates the screen. The two
 * popups are built on first show and reused, and opening one closes the other.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.StudyDetailDateAdapter;
import com.zalmevik.hiclass.adapter.StudyDetailListAdapter;
import com.zalmevik.hiclass.adapter.StudyDetailSourceAdapter;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.StudyDetailsResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.HisPopupWindow;
import com.zalmevik.hitv.logging.HiLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 学习明细
 */
public class StudyDetailsActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "StudyDetailsActivity";
    private CommonTitleWhiteView mCtContent;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private StudyDetailListAdapter mAdapter;
    /**
     * Handed to mAdapter at creation and only changed in place by getData (cleared, appended),
     * never reassigned.
     */
    private List<StudyDetailsResult.StudyDetailSection> mList = new ArrayList<>();
    private RelativeLayout mRlStudyDate, rlDateFilterMask;
    private TextView mTvDateTitle;
    private ImageView mIvDateArrow;
    private RelativeLayout mRlStudySource, rlSourceFilterMask;
    private PopupWindow mDatePopupWindow, mSourcePopupWindow;
    private TextView mTvSourceTitle, mTotalCredit, mTotalCreditHour;
    private ImageView mIvSourceArrow;
    /**
     * 1-based page number sent with each request; refresh and filter picks reset it to 1,
     * load-more advances it.
     */
    private int mPage = 1;
    // 最近一次请求的序号，只处理最新请求的返回
    private int mRequestSeq = 0;
    private final int pageSize = 20;
    /**
     * Also serves as the index into dateItems: in March this is 3, so the title shown is
     * dateItems.get(3); a grid pick later replaces it with the tapped position.
     */
    private int timeType = Calendar.getInstance().get(Calendar.MONTH) + 1;//当前月份
    /**
     * Index into sourceItems and the value sent as the source filter; starting at 1 needs the
     * array to hold at least two entries.
     */
    private int source = 1;
    private float credit = 0; // 总学分
    private int creditHour = 0; //总学时
    // 学习来源
    private String[] sourceItems;
    // 时间分类标题
    private ArrayList<String> dateItems;
    private GridView mGvDateFilter;
    private ListView mLvSourceFilter;
    private StudyDetailDateAdapter mGvDateFilterAdapter;
    private StudyDetailSourceAdapter mLvSourceFilterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_details);
        mCtContent = (CommonTitleWhiteView) findViewById(R.id.ct_content);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRvContent = (RecyclerView) findViewById(R.id.rv_content);
        mRlStudyDate = (RelativeLayout) findViewById(R.id.rl_study_date);
        mTvDateTitle = (TextView) findViewById(R.id.tv_date_title);
        mIvDateArrow = (ImageView) findViewById(R.id.iv_date_arrow);
        mRlStudySource = (RelativeLayout) findViewById(R.id.rl_study_source);
        mTvSourceTitle = (TextView) findViewById(R.id.tv_source_title);
        mIvSourceArrow = (ImageView) findViewById(R.id.iv_source_arrow);
        mTotalCredit = (TextView) findViewById(R.id.tv_credit_total);
        mTotalCreditHour = (TextView) findViewById(R.id.tv_credithour_total);
        mCtContent.setTitle(R.string.study_details);
        sourceItems = getResources().getStringArray(R.array.study_source);
        String[] dateItemsArr = getResources().getStringArray(R.array.study_date_titles);
        dateItems = new ArrayList<>(Arrays.asList(dateItemsArr));
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new StudyDetailListAdapter(this, mList);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                StudyDetailsActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                StudyDetailsActivity.this.onLoadMore();
            }
        });
        mRlStudyDate.setOnClickListener(this);
        mRlStudySource.setOnClickListener(this);

        // Both titles are read by index, so the arrays must cover the current month number and the
        // default source, or these lookups throw.
        mTvDateTitle.setText(dateItems.get(timeType));
        mTvSourceTitle.setText(sourceItems[source]);

        getData();
    }

    @Override
    public void onClick(View v) {
        // One handler serves the two filter bars and the two popup masks; the mask views exist
        // only after their popup has been inflated.
        if (v.getId() == R.id.rl_study_date) {
            showDateFilterPopupWindow();
        } else if (v.getId() == R.id.rl_study_source) {
            showSourceFilterPopupWindow();
        } else if (v.getId() == R.id.rl_source_popup_mask) { // 点击来源 mask 关闭对话框
            hideSourceFilterPopupWindow();
        } else if (v.getId() == R.id.rl_date_popup_mask) { // 点击时间 mask 关闭对话框
            hideDateFilterPopupWindow();
        }
        // 这里用的统一的点击事件处理
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 时间 gridview
        if (parent.getId() == R.id.gv_date_filter) {
            // The popup closes first, then the grid position is used as-is as timeType and the
            // list restarts from page 1.
            hideDateFilterPopupWindow();
            mTvDateTitle.setText(dateItems.get(position));
            mGvDateFilterAdapter.setSelectItem(position);
            timeType = position;
            mPage = 1;
            getData();
        }
        // 来源 lv
        else if (parent.getId() == R.id.lv_source) {
            // Same sequence as the date grid: the list position becomes the source filter sent
            // with the next request.
            hideSourceFilterPopupWindow();
            mTvSourceTitle.setText(sourceItems[position]);
            mLvSourceFilterAdapter.setSelectedItem(position);
            source = position;
            mPage = 1;
            getData();
        }

    }

    private void getData() {
        // Clears an earlier no-more-data state so load-more is enabled again, e.g. after a filter
        // change.
        mRefreshLayout.resetNoMoreData();
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // Each call takes a new number; a callback whose number is no longer current is ignored.
        // Switching filters while page 2 is loading drops that page-2 reply.
        final int requestSeq = ++mRequestSeq;
        RequestUtil.getInstance().getStudyDetails(StudyDetailsActivity.this, timeType, source, mPage, pageSize, new RequestUtil.RequestCallback<StudyDetailsResult.Data>() {
            @Override
            public void success(StudyDetailsResult.Data data) {
                // The end time is recorded even for replies that the next check then discards.
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // With no data the indicators close as if nothing remains, and the list and totals
                // stay as they were.
                if (data == null) {
                    showContent(true);
                    return;
                }

                // The old rows are cleared only when the page-1 reply arrives, so they stay
                // visible during a refresh.
                if (mPage == 1) {// 重置了刷新重头更新数据，
                    mList.clear();
                }
                // Totals are overwritten by each accepted page, not summed across pages.
                credit = data.getTotal().getTotalCredit();
                creditHour = data.getTotal().getTotalClassHours();
                for (StudyDetailsResult.StudyDetailSection item : data.getDetail()) {
                    mList.add(item);
                }
                // Only an empty page ends paging; a short page keeps load-more enabled, so the end
                // is found by one more request that returns nothing.
                Boolean noMore = data.getDetail().isEmpty();
                // 控件展示更新
                showContent(noMore);
            }

            @Override
            public void fail(int errCode, String message) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (requestSeq != mRequestSeq) {
                    return;
                }
                // A failure closes the indicators like an empty result; mPage is not rolled back
                // here.
                showContent(true);
            }
        });
    }

    private void showContent(Boolean noMore) {
        // Runs for every reply that passes the sequence check, closing both the refresh and the
        // load-more indicators.
        mRefreshLayout.finishRefresh();
        if (noMore) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        // 调用完成加载
        mAdapter.finishLoading();
        // Shown via string concatenation: a credit of 12.5 prints "12.5" and 0 prints "0.0", while
        // creditHour 0 prints "0".
        mTotalCredit.setText(credit + "");
        mTotalCreditHour.setText(creditHour + "");
    }

    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        // Restart from page 1; getData clears mList once this reply comes back.
        mPage = 1;
        getData();
    }

    public void onLoadMore() {
        // The page advances before the request is sent and is paired with the current filters in
        // getData.
        mPage++;
        getData();
    }

    /**
     * 显示日期选择弹窗
     */
    private void showDateFilterPopupWindow() {
        // A repeat tap does nothing while open; the source popup is closed first so only one
        // filter popup shows at a time.
        if (isPopupShowing(mDatePopupWindow)) {
            return;
        }
        hideSourceFilterPopupWindow();
        mTvDateTitle.setTextColor(getResources().getColor(R.color.color_00BED7));
        mIvDateArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_fliter_up));
        // Built once and reused. The grid highlight starts at the current month, the same value
        // timeType starts with.
        if (mDatePopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_date_filter, null);
            mDatePopupWindow = new HisPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mGvDateFilter = (GridView) view.findViewById(R.id.gv_date_filter);
            mGvDateFilterAdapter = new StudyDetailDateAdapter(this, dateItems);
            mGvDateFilter.setAdapter(mGvDateFilterAdapter);
            mGvDateFilter.setOnItemClickListener(this);
            rlDateFilterMask = (RelativeLayout) view.findViewById(R.id.rl_date_popup_mask);
            rlDateFilterMask.setOnClickListener(this);
            mGvDateFilterAdapter.setSelectItem(Calendar.getInstance().get(Calendar.MONTH) + 1);
            // Runs however the popup closes (a pick, the mask or otherwise) and returns the title
            // colour and arrow to the closed look.
            mDatePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTvDateTitle.setTextColor(getResources().getColor(R.color.color_666666));
                    mIvDateArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_filter_down));
                }
            });
        }
        mDatePopupWindow.setFocusable(true);
        mDatePopupWindow.setOutsideTouchable(false);
        // Shown focusable as a drop-down anchored under the date bar.
        mDatePopupWindow.showAsDropDown(mRlStudyDate);
        HiLog.d(TAG, "showDateFilterPopupWindow");
    }

    /**
     * 隐藏日期选择弹窗
     */
    private void hideDateFilterPopupWindow() {
        // Does nothing if the popup was never created or is already closed.
        if (!isPopupShowing(mDatePopupWindow)) {
            return;
        }
        mDatePopupWindow.dismiss();
    }

    /**
     * 显示学习来源选择弹窗
     */
    private void showSourceFilterPopupWindow() {
        // Mirrors the date popup: repeat taps are ignored and the date popup is closed first.
        if (isPopupShowing(mSourcePopupWindow)) {
            HiLog.d(TAG, "mSourcePopupWindow is showing");
            return;
        }
        hideDateFilterPopupWindow();
        mTvSourceTitle.setTextColor(getResources().getColor(R.color.color_00BED7));
        mIvSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_fliter_up));
        // Built once; the list highlight starts from the current source value.
        if (mSourcePopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_source_filter, null);
            mSourcePopupWindow = new HisPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mLvSourceFilter = (ListView) view.findViewById(R.id.lv_source);
            mLvSourceFilterAdapter = new StudyDetailSourceAdapter(this, sourceItems);
            mLvSourceFilterAdapter.setSelectedItem(source);
            mLvSourceFilter.setAdapter(mLvSourceFilterAdapter);
            mLvSourceFilter.setOnItemClickListener(this);
            rlSourceFilterMask = (RelativeLayout) view.findViewById(R.id.rl_source_popup_mask);
            rlSourceFilterMask.setOnClickListener(this);
            mSourcePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mTvSourceTitle.setTextColor(getResources().getColor(R.color.color_666666));
                    mIvSourceArrow.setImageDrawable(getResources().getDrawable(R.drawable.icon_filter_down));
                }
            });

        }
        mSourcePopupWindow.setOutsideTouchable(false);
        mSourcePopupWindow.setFocusable(true);
        // Anchored under the source bar.
        mSourcePopupWindow.showAsDropDown(mRlStudySource);
    }

    /**
     * 隐藏弹窗
     */
    private void hideSourceFilterPopupWindow() {
        // Does nothing if the popup was never created or is already closed.
        if (!isPopupShowing(mSourcePopupWindow)) {
            return;
        }
        mSourcePopupWindow.dismiss();
    }

    // 判断弹窗是否已经显示
    private boolean isPopupShowing(PopupWindow popupWindow) {
        // Null means the popup has not been built yet, so it counts as not showing.
        if (popupWindow == null) {
            return false;
        }
        // Besides the check, each call also marks the window focusable.
        popupWindow.setFocusable(true);
        return popupWindow.isShowing();
    }
}
