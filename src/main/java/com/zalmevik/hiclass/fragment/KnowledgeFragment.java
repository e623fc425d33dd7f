/*
 * Shows paged keyword search results in a pull-to-refresh list. searchKeyWords stores the keyword,
 * resets paging and asks for page 0. A pull refresh also asks for page 0, and load-more asks for
 * mPageNo + 1; each request goes through loadKnowledgeList, whose callback clears or appends to
 * mDataList, the list the adapter reads. onResume reruns the current search whenever a keyword is
 * set, so results reload each time the page comes back to the foreground. Each request is timed
 * with PagePerformanceReporter, and tapping an item opens it through KnowledgeUtil and logs it
 * with BusinessLogReport.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.KnowledgeListAdapter;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.SearchResultModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.BaseRecyclerAdapter;
import com.zalmevik.hiclass.view.PullRecyclerView;
import com.zalmevik.hiclass.view.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页搜索结果知识容器页面
 */
public class KnowledgeFragment extends Fragment implements PullRecyclerView.OnRecyclerRefreshListener {
    private PullRecyclerView mKnowledgeList;
    private TextView mTvNodata;
    private List<SearchResultModel.Content> mDataList = new ArrayList<>();
    private KnowledgeListAdapter mAdapter;
    /**
     * Last page confirmed loaded. It only advances in the success callback, so a failed load-more
     * retries the same next page. Example: with mPageNo 0, load-more asks for "1"; if the reply
     * has pageNum 1 and results were already shown, mPageNo becomes 1 and the next load-more asks
     * for "2".
     */
    private int mPageNo = 0;
    /**
     * Empty until searchKeyWords runs; onResume skips the reload while it is empty.
     */
    private String mKeyWords = "";
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    /**
     * Page size sent as a string with every search request.
     */
    public static final int VALUE_20 = 20;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge, container, false);
        initLayout(view);
        // Must follow initLayout, which binds mKnowledgeList.
        initRecyclerView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume after a search sends a fresh page-0 request, which replaces the shown
        // results.
        if(!TextUtils.isEmpty(mKeyWords)){
            searchKeyWords(mKeyWords);
        }
    }

    private void initLayout(View view){
        mKnowledgeList = view.findViewById(R.id.knowledge_list);
        mTvNodata = view.findViewById(R.id.tv_nodata);
    }

    private void initRecyclerView(){
        //设置布局管理器
        mKnowledgeList.setmLayoutManager(new XLinearLayoutManager(getActivity()));
        //设置Adapter
        mAdapter = new KnowledgeListAdapter(getActivity(), mDataList);
        mKnowledgeList.setmAdapter(mAdapter);
        mKnowledgeList.setColorSchemeResources(R.color.color_419AFF);
        mKnowledgeList.enablePullRefresh(true);
        mKnowledgeList.enableLoadMore(true);
        mKnowledgeList.enableLoadDoneTip(true, R.string.loaded_all);
        //开启刷新和加载更多的监听器
        mKnowledgeList.setOnRecyclerRefreshListener(this);
        //设置监听器
        mAdapter.setmOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes mDataList directly, the list passed to the adapter.
                SearchResultModel.Content item = mDataList.get(position);
                KnowledgeUtil.jumpToTypeCourseKnowledge(getActivity(),item.getKldType(),item.getId(),item.getResourceType());
                BusinessLogReport.reportHomeSearchResult(getContext(),item.getId(),item.getResourceType(),-1L,item.getKldType());
            }
        });
    }

    public void searchKeyWords(String searchContent) {
        this.mKeyWords = searchContent;
        mPageNo = VALUE_0;
        // The adapter is null before onCreateView. The keyword is still saved in mKeyWords, so
        // onResume can repeat the search later.
        if (mAdapter != null) {
            mAdapter.setKeyWords(searchContent);
        }
        // Page 0 makes the success callback clear old results instead of appending to them.
        loadKnowledgeList("" + mPageNo);
    }

    @Override
    public void onPullRefresh() {
        mPageNo = VALUE_0;
        loadKnowledgeList("" + mPageNo);
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last confirmed one without changing mPageNo; success moves
        // it forward.
        loadKnowledgeList("" + (mPageNo + VALUE_1));
    }

    public void loadKnowledgeList(final String pageNum) {
        // Key FUNC_SEARCH is closed with setNetWorkEndTime(FUNC_SEARCH) in both success and fail,
        // so every start gets an end.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SEARCH);
        // Sends a fixed "0", the page number and page size as strings, and the current keyword.
        RequestUtil.getInstance().getSearchResult((Activity) getContext(), "0", pageNum,
                String.valueOf(VALUE_20), mKeyWords, new RequestUtil.RequestCallback<SearchResultModel>() {
                    @Override
                    public void success(SearchResultModel result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SEARCH);
                        SearchResultModel.Data data = result.getData();
                        if (data == null) {
                            return;
                        }
                        // The page number in the reply, not the requested string, decides between
                        // replacing and appending results.
                        int pageNum = data.getPageNum();
                        List<SearchResultModel.Content> contents = data.getContent();
                        // mKnowledgeList is null only when no view was created, so nothing is
                        // shown.
                        if (mKnowledgeList == null) {
                            return;
                        }
                        // Page 0 ends the refresh indicator and clears old results. Any other page
                        // ends the load-more indicator and may count the page as loaded.
                        if (pageNum == VALUE_0) {
                            mKnowledgeList.stopRefresh();//刷新结束
                            mDataList.clear();
                        } else {
                            mKnowledgeList.stopLoadMore();
                            // This check runs before addAll, so the counter only moves if results
                            // were already shown.
                            if (mDataList.size() > VALUE_0) {
                                mPageNo++;
                            }
                        }
                        mDataList.addAll(contents);
                        // The adapter is told after the list changes so it redraws from the
                        // updated mDataList.
                        mAdapter.notifyDataSetChanged();

                        if(mDataList.size() == VALUE_0){
                            mTvNodata.setVisibility(View.VISIBLE);
                            mKnowledgeList.setVisibility(View.GONE);
                        }else{
                            mTvNodata.setVisibility(View.GONE);
                            mKnowledgeList.setVisibility(View.VISIBLE);
                        }

                        int total = data.getTotalNum();
                        // Load-more stays on until the shown count equals the server total.
                        // Example: a total of 45 with 40 shown keeps it on; 45 shown turns it off.
                        if (mDataList.size() != total) {
                            mKnowledgeList.enableLoadMore(true);
                        } else {
                            mKnowledgeList.enableLoadMore(false);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SEARCH);
                        if (mKnowledgeList == null) {
                            return;
                        }
                        // page 0 is requested by a refresh
                        if(pageNum.equals("0")){
                            mKnowledgeList.stopRefresh();
                        } else {
                            mKnowledgeList.stopLoadMore();
                        }
                    }
                });
    }
}
