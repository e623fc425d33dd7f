/*
 * Shows the user's community comments as a paged list in which each post, copied into a
 * CommunityPostModel, is followed by the comments on it. loadData requests page mPage; on success
 * it replaces mList on the first page or appends to it on later pages, and the adapter renders
 * that list. onRefresh and onLoadMore are reached through the refresh layout's listener and set
 * mPage before calling loadData. showData ends both indicators and redraws. A page with fewer than
 * PAGE_SIZE posts marks the footer as having no more data.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MyCommunityCommentAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommunityPostModel;
import com.zalmevik.hiclass.model.PostCommentsResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommunityCommentsFragment extends Fragment {
    private static int FIRST_PAGE = 1;
    private static int PAGE_SIZE = 20;
    /**
     * Holds CommunityPostModel rows and CommunityComment rows in display order. Because it is
     * final, the list given to the adapter is only cleared and appended, never replaced.
     */
    private final List<Object> mList = new ArrayList<>();
    private LinearLayoutManager mLlManager;
    private MyCommunityCommentAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private int mPage = FIRST_PAGE;

    public static MyCommunityCommentsFragment getInstance() {
        return new MyCommunityCommentsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRvContent = view.findViewById(R.id.rv_content);
        // The layout manager is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            mLlManager = new LinearLayoutManager(getActivity());
            mRvContent.setLayoutManager(mLlManager);
        }
        mAdapter = new MyCommunityCommentAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                MyCommunityCommentsFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                MyCommunityCommentsFragment.this.onLoadMore();
            }
        });
        loadData();

        return view;
    }


    /**
     * Sends the same request shape as the collections list: pageNum, pageSize and a nested param
     * map with postType and postSort both 0.
     */
    public void loadData() {
        if (getActivity() == null) {
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", String.valueOf(mPage));
        paramMap.put("pageSize", String.valueOf(PAGE_SIZE));
        Map<String, String> param = new HashMap<>();
        param.put("postType", String.valueOf(0));
        param.put("postSort", String.valueOf(0));
        paramMap.put("param", param);
        // Paired with setNetWorkEndTime(FUNC_PAGE_REFRESH) in both callbacks.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getMyCommunityComments(getActivity(), paramMap, new RequestUtil.RequestCallback<PostCommentsResult.Data>() {
            @Override
            public void success(PostCommentsResult.Data data) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // With no list, both indicators are closed but mList and mPage stay as they were.
                if (data.getList() == null) {
                    showData();
                    return;
                }
                if (mPage == FIRST_PAGE) {
                    mList.clear();
                }
                // Checked before appending. For example, 12 posts stop load-more, and 20 posts
                // allow another page.
                if (data.getList().size() < PAGE_SIZE && mRefreshLayout != null) {
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                // each post is followed by its comments
                for (PostCommentsResult.CommentList object : data.getList()) {
                    // Copies the post fields into the model used for the post row; the model's id
                    // comes from getPostId().
                    CommunityPostModel postModel = new CommunityPostModel();
                    postModel.setEnableExpertsRecommend(object.getEnableExpertsRecommend());
                    postModel.setEnablePerfect(object.getEnablePerfect());
                    postModel.setId(object.getPostId());
                    postModel.setPostType(object.getPostType());
                    postModel.setPostTitle(object.getPostTitle());
                    postModel.setPostSummary(object.getPostSummary());
                    postModel.setPostTypeStr(object.getPostTypeStr());
                    mList.add(postModel);
                    // Each comment is added directly after its post, in server order.
                    for (int i = 0; i < object.getCommentList().size(); i++) {
                        PostCommentsResult.CommunityComment communityComment = object.getCommentList().get(i);
                        mList.add(communityComment);
                    }
                }
                showData();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Undoes the increment from onLoadMore so that a retry asks for the same page.
                if (mPage > FIRST_PAGE) {
                    mPage -= 1;
                }
                showData();
            }
        });
    }

    /**
     * Closes both indicators whichever one started the request, then redraws the whole list.
     */
    private void showData() {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadMore();
        mAdapter.notifyDataSetChanged();
    }

    public void onRefresh() {
        // Reopens load-more after a short page had ended it, then reloads from the first page.
        mRefreshLayout.resetNoMoreData();
        mPage = FIRST_PAGE;
        loadData();
    }

    public void onLoadMore() {
        // Advanced before the request; the fail callback rolls it back.
        mPage += 1;
        loadData();
    }
}
