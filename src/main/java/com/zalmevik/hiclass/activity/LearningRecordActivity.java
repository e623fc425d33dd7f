/*
 * Shows the user's learning records as a paged list with pull-to-refresh and load-more. Both
 * gestures change the page counter mPage and call getData, which asks for 20 records of that page.
 * A successful reply is merged into mList, with a header row inserted wherever the update-time
 * string changes. Refresh resets mPage to 0, load-more raises it, and a failed load-more lowers it
 * again.
 */
package com.zalmevik.hiclass.activity;

import android.os.Build;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.LearningRecordAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.LearningRecordResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class LearningRecordActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;
    private LearningRecordAdapter mAdapter;
    private List<LearningRecordResult.LearningRecord> mList = new ArrayList<>();
    /**
     * Zero-based page index of the latest request. Page 0 means the list is rebuilt from scratch.
     */
    private int mPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title_list);
        mCtContent = findViewById(R.id.ct_content);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvContent = findViewById(R.id.rv_content);
        mCtContent.setTitle(R.string.learning_record);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LearningRecordAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        // Both gestures are passed on to this activity's own onRefresh and onLoadMore after the
        // base listener's handling.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                LearningRecordActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                LearningRecordActivity.this.onLoadMore();
            }
        });
        getData();
    }

    private void getData() {
        // The start and end network times are always recorded under the page-refresh type, even
        // for load-more pages.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getLearningRecordList(this, mPage, 20, new RequestUtil.RequestCallback<List<LearningRecordResult.LearningRecord>>() {
            @Override
            public void success(List<LearningRecordResult.LearningRecord> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // isDestroyed only exists from API 17, so on older devices the reply is always
                // processed. On newer ones a reply that arrives after the screen is destroyed is
                // dropped before it touches any views.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                // Page 0 replaces the list, and later pages append to it.
                if (mPage == 0) {
                    mList.clear();
                }
                // An empty page turns off further load-more until onRefresh calls resetNoMoreData.
                if (result.isEmpty()) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                for (LearningRecordResult.LearningRecord learningRecord : result) {
                    // Each record is compared with the last row already in mList, which may be a
                    // header, so a group can continue across page boundaries. When the strings
                    // differ, or the list is empty, a header record that carries only the update
                    // time is added first. For example, strings A, A, B give the rows header A,
                    // record, record, header B, record. The + "" makes a null string compare as
                    // "null".
                    if (mList.isEmpty()
                            || !(learningRecord.getUpdateTimeStr() + "").equals(mList.get(mList.size() - 1).getUpdateTimeStr())) {
                        LearningRecordResult.LearningRecord record = new LearningRecordResult.LearningRecord();
                        record.setUpdateTime(learningRecord.getUpdateTime());
                        mList.add(record);
                        mList.add(learningRecord);
                    } else {
                        mList.add(learningRecord);
                    }
                }
                showContent();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                // A failed load-more undoes its increment, so the next attempt asks for the same
                // page again. A failed page 0 stays at 0.
                if (mPage > 0) {
                    mPage--;
                }
                showContent();
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever gesture started the request,
     * and lets the adapter leave its loading state.
     */
    private void showContent() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.finishLoading();
    }

    public void onRefresh() {
        // Clears the no-more-data flag left by an earlier empty page, so load-more works again
        // after a refresh.
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        getData();
    }

    public void onLoadMore() {
        mPage++;
        getData();
    }
}
