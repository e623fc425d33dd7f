/*
 * Shows a list of people to pick as auditor for one node: either a list handed in by the caller,
 * or results of a paged employee search. start() writes the current choice, the list and the node
 * id into static fields before launching, and onCreate reads them back, so the activity is meant
 * to be opened through start. A non-empty handed-in list is shown as-is, with search and paging
 * turned off. An empty one shows the search bar, and getData loads pages of 20 into sList before
 * showData refreshes the adapter built from it.
 */
package com.zalmevik.hiclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.PersonAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.AuditResult;
import com.zalmevik.hiclass.util.KeyBoardUtils;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择审批人
 */
public class ChoosePersonActivity extends BaseCompatActivity {

    /**
     * Request code that start passes to startActivityForResult.
     */
    public static final int CHOOSE_PERSON = 27;
    private CommonTitleWhiteView mCtContent;
    private RelativeLayout mRlSearch;
    private EditText mEtSearch;
    private TextView mTvSearch;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    /**
     * Zero-based page index sent to searchEmployee. Refresh and search reset it to 0, load-more
     * increments it, and a failed request rolls it back.
     */
    private int mPage = 0;
    private PersonAdapter mAdapter;
    /**
     * These static fields outlive the activity and are overwritten by each start call. sList is
     * cleared and refilled there, so the caller's list object itself is not stored.
     */
    private static AuditResult.Auditor sAuditorChosen = null;
    private static List<AuditResult.Auditor> sList = new ArrayList<>();
    private static long sNodeId;

    public static void start(Activity context, AuditResult.Auditor auditor, List<AuditResult.Auditor> list, long nodeId) {
        sAuditorChosen = auditor;
        sList.clear();
        sList.addAll(list);
        sNodeId = nodeId;
        context.startActivityForResult(new Intent(context, ChoosePersonActivity.class), CHOOSE_PERSON);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_title_search_list);
        mCtContent = findViewById(R.id.ct_content);
        mRlSearch = findViewById(R.id.rl_search);
        mEtSearch = findViewById(R.id.et_search);
        if (UtilTools.isZhiYu() || UtilTools.isAITiac()) {
            mEtSearch.setHint(getString(R.string.input_name));
        }
        mTvSearch = findViewById(R.id.tv_search);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvContent = findViewById(R.id.rv_content);
        mCtContent.setTitle(R.string.choose_auditor_from_org);
        mAdapter = new PersonAdapter(sList, sNodeId);
        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                ChoosePersonActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                ChoosePersonActivity.this.onLoadMore();
            }
        });
        // The mode is chosen once, from whether start passed any people. In the handed-in mode,
        // the pre-chosen auditor is marked by equal customerId; if several entries share that id,
        // each of them is marked.
        if (sList.isEmpty()) {
            mRlSearch.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setEnableLoadMore(true);
        } else {
            mRlSearch.setVisibility(View.GONE);
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setEnableLoadMore(false);
            if (sAuditorChosen != null) {
                for (AuditResult.Auditor auditor : sList) {
                    auditor.setChosen(auditor.getCustomerId() == sAuditorChosen.getCustomerId());
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        // The search button and the keyboard action both restart from page 0. The button does the
        // reset inline, and the editor action goes through onRefresh, which performs the same
        // steps and also hides the keyboard.
        mTvSearch.setOnClickListener(v -> {
            mRefreshLayout.resetNoMoreData();
            mPage = 0;
            getData();
        });
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            onRefresh();
            KeyBoardUtils.hiddenKeyboard(this);
            return true;
        });
    }

    /**
     * Clears the no-more-data flag so load-more works again after an earlier empty page stopped
     * it.
     */
    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        mPage = 0;
        getData();
    }

    /**
     * Advances the page before the request; fail() steps it back if the request does not succeed.
     */
    public void onLoadMore() {
        mPage++;
        getData();
    }

    private void getData() {
        String keyword = mEtSearch.getText().toString().trim();
        // A blank keyword empties the list without any request. For example, "  " trims to "" and
        // clears sList.
        if (TextUtils.isEmpty(keyword)) {
            sList.clear();
            showData();
            return;
        }
        // Tag FUNC_PAGE_REFRESH pairs with setNetWorkEndTime(FUNC_PAGE_REFRESH). Both success and
        // fail end it, so every start has an end.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        // The page size is 20. Paging stops only when a page comes back empty: a short page of,
        // say, 7 results still allows another load-more.
        RequestUtil.getInstance().searchEmployee(this, keyword, mPage, 20, new RequestUtil.RequestCallback<List<AuditResult.Auditor>>() {
            @Override
            public void success(List<AuditResult.Auditor> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Page 0 replaces the list; later pages append. Results are marked against the
                // pre-chosen auditor before being added.
                if (mPage == 0) {
                    sList.clear();
                }
                if (sAuditorChosen != null) {
                    for (AuditResult.Auditor auditor : result) {
                        auditor.setChosen(auditor.getCustomerId() == sAuditorChosen.getCustomerId());
                    }
                }
                sList.addAll(result);
                if (result.isEmpty()) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Steps back so the next load-more requests the same page again; page 0 stays at
                // 0.
                if (mPage > 0) {
                    mPage--;
                }
                showData();
            }
        });
    }

    /**
     * Ends both the refresh and the load-more indicators whichever one started the request, then
     * redraws from sList.
     */
    private void showData() {
        if (mRvContent.getVisibility() != View.VISIBLE) {
            mRvContent.setVisibility(View.VISIBLE);
        }
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();
    }
}
