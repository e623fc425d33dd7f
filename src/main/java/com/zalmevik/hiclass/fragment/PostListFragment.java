/*
 * Lists community posts of one post type in a paged list with pull-to-refresh and load-more,
 * optionally filtered by search keywords. The post type comes in through getInstance and is kept
 * both in a field and in the arguments, which onCreateView reads back. loadData builds a nested
 * request map, with paging fields at the top and filters under "param". Page FIRST_PAGE replaces
 * mPostList and later pages append. searchKeyWords and onResume start the load again from
 * FIRST_PAGE.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.PostListAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommunityPostModel;
import com.zalmevik.hiclass.model.SearchPostResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostListFragment extends Fragment {

    /**
     * Static but not final, so all instances share these values: page 1 and 20 per page.
     */
    private static int FIRST_PAGE = 1;
    private static int PAGE_SIZE = 20;
    private SmartRefreshLayout mRefreshLayout;
    private PostListAdapter mAdapter;
    private List<CommunityPostModel> mPostList = new ArrayList<>();
    private int mPage = FIRST_PAGE;
    private RecyclerView mRvContent;
    /**
     * An empty value means no filter; a non-empty value is sent as searchContent.
     */
    private String mKeyWords = "";
    /**
     * Post type sent with every request; 0 unless getInstance or the arguments set it.
     */
    private int mPostType = 0;

    public static PostListFragment getInstance(int postType) {

        PostListFragment postListFragment = new PostListFragment();
        // Set both directly and in the arguments; onCreateView prefers the argument and falls back
        // to the field.
        postListFragment.mPostType = postType;
        Bundle args = new Bundle();
        args.putInt("postType", postType);
        postListFragment.setArguments(args);
        return postListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // The field's current value is the default when the key is absent.
            mPostType = getArguments().getInt("postType", mPostType);
        }
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                PostListFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                PostListFragment.this.onLoadMore();
            }
        });
        mRvContent = (RecyclerView) view.findViewById(R.id.rv_content);
        mAdapter = new PostListAdapter(mPostList);

        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvContent.setAdapter(mAdapter);
        // Loads the first page right away; because mKeyWords starts non-null, the first onResume
        // also sends a first-page request after this one.
        onRefresh();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads using the current keywords, starting again from FIRST_PAGE.
        if (mKeyWords != null) {
            searchKeyWords(mKeyWords);
        }
    }

    private void showData() {
        // Skips the update when the fragment is detached or its views have not been created.
        if (!isAdded() || getActivity() == null || getActivity().isDestroyed()) {
            return;
        }
        if (mRefreshLayout == null || mAdapter == null) {
            return;
        }
        // Load-more is always finished normally here; the footer is never switched to
        // no-more-data.
        mAdapter.finishLoading();
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();

    }


    /**
     * onRefresh
     */
    public void onRefresh() {
        // Needs the view to exist, because mRefreshLayout is used without a null check.
        mRefreshLayout.resetNoMoreData();
        mPage = FIRST_PAGE;
        loadData();
    }


    /**
     * onLoadMore
     */
    public void onLoadMore() {
        mPage++;
        loadData();
    }

    private void loadData() {
        // Paging values are sent as strings; for page 2 with keywords "java" the map holds pageNum
        // "2", pageSize "20", param {postType, postSort "0", searchContent "java"}, and empty
        // sortField and sortType.
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", String.valueOf(mPage));
        paramMap.put("pageSize", String.valueOf(PAGE_SIZE));
        Map<String, String> param = new HashMap<>();
        param.put("postType", String.valueOf(mPostType));
        param.put("postSort", String.valueOf(0));
        if (!TextUtils.isEmpty(mKeyWords)) {
            param.put("searchContent", mKeyWords);
        }
        paramMap.put("param", param);
        paramMap.put("sortField", "");
        paramMap.put("sortType", "");
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().searchPost(getActivity(), paramMap, new RequestUtil.RequestCallback<SearchPostResult.Data>() {
            @Override
            public void success(SearchPostResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // The first page replaces the list and later pages append to it.
                if (mPage == FIRST_PAGE) {
                    mPostList.clear();
                }
                // A null list leaves mPostList unchanged, but the indicators are still closed.
                if (result.getList() != null) {
                    mPostList.addAll(result.getList());
                }
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Steps back the increment from onLoadMore so the same page is asked for again.
                if (mPage > FIRST_PAGE) {
                    mPage--;
                }
                if (!isAdded()) {
                    return;
                }
                showData();
            }
        });
    }

    /**
     * Stores the keywords for later loads and passes them to the adapter. The load starts again
     * from FIRST_PAGE.
     */
    public void searchKeyWords(String searchContent) {
        mKeyWords = searchContent;
        mPage = FIRST_PAGE;
        // Before onCreateView the adapter is null; only the stored keywords and the page change
        // before the request.
        if (mAdapter != null) {
            mAdapter.setKeyWords(searchContent);
        }
        loadData();
    }
}
