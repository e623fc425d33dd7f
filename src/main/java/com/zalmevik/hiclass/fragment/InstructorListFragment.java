/*
 * Shows paged instructor search results for a keyword in a pull-to-refresh list; tapping a row
 * opens the instructor's details and logs the search click. searchKeyWords stores the keyword and
 * loads page 0, pull-to-refresh reloads page 0, load-more asks for mPageNo + 1, and onResume
 * repeats the last search. The request callback replaces the list for page 0 and appends for later
 * pages, advances mPageNo, toggles the empty-state text and turns load-more off once the list size
 * equals the reported total. mDataList is shared with the adapter by reference, so it is only ever
 * changed in place.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.Context;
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
import com.zalmevik.hiclass.activity.InstructorDetailsActivity;
import com.zalmevik.hiclass.adapter.InstructorListAdapter;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.SearchResultModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.BaseRecyclerAdapter;
import com.zalmevik.hiclass.view.PullRecyclerView;
import com.zalmevik.hiclass.view.XLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲师 Fragment
 */

public class InstructorListFragment extends Fragment implements PullRecyclerView.OnRecyclerRefreshListener  {
    public static final int VALUE_0 = 0;

    public static final int VALUE_1 = 1;

    public static final int VALUE_20 = 20;

    private PullRecyclerView mInstructorList;

    private final List<SearchResultModel.Content> mDataList = new ArrayList<>();

    private InstructorListAdapter mInstructorListAdapter;

    /**
     * Zero-based index of the last page loaded; it is reset to 0 on search and refresh and
     * advanced only in the success callback.
     */
    private int mPageNo = 0;

    private String mKeyWords = "";

    private TextView mTvNodata;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_instructor_list, container, false);

        initLayout(view);

        initRecyclerView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No request is made until searchKeyWords has supplied a non-empty keyword.
        if (!TextUtils.isEmpty(mKeyWords)) {
            searchKeyWords(mKeyWords);
        }
    }

    private void initLayout(View view) {
        mTvNodata = view.findViewById(R.id.tv_nodata);
        mInstructorList = view.findViewById(R.id.instructor_list);
    }

    private void initRecyclerView() {
        mInstructorList.setmLayoutManager(new XLinearLayoutManager(getActivity()));
        mInstructorListAdapter = new InstructorListAdapter(getActivity(), mDataList);
        mInstructorList.setmAdapter(mInstructorListAdapter);
        mInstructorList.setColorSchemeResources(R.color.color_419AFF);
        mInstructorList.enablePullRefresh(true);
        mInstructorList.enableLoadMore(true);
        mInstructorList.enableLoadDoneTip(true, R.string.loaded_all);
        mInstructorList.setOnRecyclerRefreshListener(this);
        mInstructorListAdapter.setmOnRecyclerItemClickListener(new BaseRecyclerAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes mDataList directly, which is the same list the adapter
                // displays.
                SearchResultModel.Content item = mDataList.get(position);
                long pageId = item.getId();
                Context mContext = getContext();
                if (mContext != null) {
                    InstructorDetailsActivity.start(getActivity(), "" + pageId);
                    BusinessLogReport.reportHomeSearchResult(mContext,
                            -1L,
                            -1, item.getId(),
                            -1);
                }

            }
        });
    }

    public void searchKeyWords(String searchContent) {
        mKeyWords = searchContent;
        mPageNo = VALUE_0;
        // The adapter is null if this is called before onCreateView; the keyword is still stored
        // and the request still goes out, but its callback returns early without a list view, and
        // onResume later repeats the search.
        if (mInstructorListAdapter != null) {
            mInstructorListAdapter.setKeyWords(searchContent);
        }
        loadInstructorList("" + mPageNo);
    }

    @Override
    public void onPullRefresh() {
        mPageNo = VALUE_0;
        loadInstructorList("" + mPageNo);
    }

    @Override
    public void onLoadMore() {
        // mPageNo is not advanced here; it only moves once the response for the next page
        // succeeds.
        loadInstructorList("" + (mPageNo + VALUE_1));
    }

    public void loadInstructorList(String pageNum) {
        // "20" is the requested page size, the same value as VALUE_20; the page number and keyword
        // come from the caller and from mKeyWords.
        RequestUtil.getInstance().getSearchResult((Activity) getContext(), "1", pageNum, "20",
                mKeyWords, new RequestUtil.RequestCallback<SearchResultModel>() {
                    @Override
                    public void success(SearchResultModel result) {
                        if (result != null && result.getData() != null) {
                            SearchResultModel.Data data = result.getData();
                            // The page number returned by the server, not the requested string,
                            // decides between replace and append; this local shadows the method
                            // parameter, which only the fail branch uses.
                            int pageNum = data.getPageNum();
                            List<SearchResultModel.Content> contents = data.getContent();
                            // The view may already be gone when the response arrives; nothing is
                            // touched then.
                            if (mInstructorList == null) {
                                return;
                            }
                            if (pageNum == 0) {
                                mInstructorList.stopRefresh();
                                mDataList.clear();
                            } else {
                                mInstructorList.stopLoadMore();
                                // Example: with mPageNo 0 and 20 rows shown, load-more requests
                                // "1"; when the response reports page 1, mPageNo becomes 1, so the
                                // next load-more requests "2".
                                if (mDataList.size() > 0) {
                                    mPageNo++;
                                }
                            }
                            mDataList.addAll(contents);
                            mInstructorListAdapter.notifyDataSetChanged();
                            if (mDataList.size() == 0) {
                                mTvNodata.setVisibility(View.VISIBLE);
                                mInstructorList.setVisibility(View.GONE);
                            } else {
                                mTvNodata.setVisibility(View.GONE);
                                mInstructorList.setVisibility(View.VISIBLE);
                            }
                            int total = data.getTotalNum();
                            // Example: with a total of 45, pages of 20, 20 and 5 bring the size to
                            // 45 and load-more is switched off; if the size never equals the total
                            // exactly, it stays on.
                            mInstructorList.enableLoadMore(mDataList.size() == total ? false : true);
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        if (mInstructorList == null) {
                            return;
                        }
                        // Compares the requested page string with "0" to tell which spinner to
                        // stop, since no response page number exists on failure.
                        if (pageNum.equals("" + VALUE_0)) {
                            mInstructorList.stopRefresh();
                        } else {
                            mInstructorList.stopLoadMore();
                        }
                    }
                });
    }

}
