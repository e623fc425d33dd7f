/*
 * Shows community messages in a paged list with pull-to-refresh and load-more. Both refresh and
 * load-more end in initData. On success it merges the returned page into mList, recomputes hasMore
 * from the page size and gives the list to the model the adapter was built with. showData then
 * ends the refresh layout's loading state. The messages just received are reported to the server
 * as read in a separate request whose result is ignored. A fetch runs at creation and again on
 * every resume.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CommunityNewsAdapter;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityNewsActivity extends BaseStatusBarActivity {

    private CommonTitleWhiteView mCtContent;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvMsgList;
    private CommunityNewsAdapter mAdapter;

    /**
     * Status values sent to the server: 1 is read and 0 is unread.
     */
    public static int NEWS_STATUS_READ = 1;
    private static final int NEWS_STATUS_NOT_READ = 0;
    public static String ACTION_SET_STATUS = "1";

    /**
     * Paging settings. A page that returns fewer than PAGE_SIZE items ends further loading.
     */
    private static int FIRST_PAGE = 1;
    private static int PAGE_SIZE = 20;

    /**
     * mPage is 1 after a refresh and goes up by one on each load-more. hasMore decides whether the
     * footer stops in its no-more-data state.
     */
    private int mPage = FIRST_PAGE;
    private boolean hasMore = true;

    /**
     * mList collects every page loaded since the last refresh. mMsgModel is the object the adapter
     * reads, and it receives mList on each success.
     */
    private MsgModel.Data mMsgModel = new MsgModel.Data();
    private List<Msg> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_news);

        mCtContent = findViewById(R.id.ct_content);
        mCtContent.setTitle(R.string.community_msg);
        mRvMsgList = findViewById(R.id.rv_msg_list);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        mRefreshLayout.setEnableAutoLoadMore(true);//是否启用列表惯性滑动到底部时自动加载更多
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                CommunityNewsActivity.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                CommunityNewsActivity.this.onLoadMore();
            }
        });

        mAdapter = new CommunityNewsAdapter(mMsgModel);
        mRvMsgList.setLayoutManager(new LinearLayoutManager(this));
        mRvMsgList.setAdapter(mAdapter);

        initData();
    }

    /**
     * Reloads from the first page whenever the screen returns to the foreground. onCreate has
     * already started a load, so the first appearance sends two requests. The null check covers a
     * call before onCreate has found the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRefreshLayout != null) {
            onRefresh();
        }
    }

    /**
     * Clears the footer's no-more-data state and resets paging before fetching, so the next first
     * page replaces the old list.
     */
    public void onRefresh() {
        mRefreshLayout.resetNoMoreData();
        mPage = FIRST_PAGE;
        hasMore = true;
        initData();
    }

    /**
     * Moves to the next page number before fetching. On success the new items are appended to
     * mList instead of replacing it.
     */
    public void onLoadMore() {
        mPage++;
        initData();
    }

    /**
     * Ends the spinners after any response. Refresh always stops, and load-more stops either
     * normally or in no-more-data mode depending on hasMore.
     */
    private void showData() {
        if (mRefreshLayout != null) {
            mAdapter.finishLoading();
            mRefreshLayout.finishRefresh();
            if (hasMore) {
                mRefreshLayout.finishLoadMore();
            } else {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            }
        }
    }

    private void initData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getMessageList(this, String.valueOf(MessageCenterActivity.COMMUNITY_NEWS), new RequestUtil.RequestCallback<MsgModel.Data>() {

            @Override
            public void success(MsgModel.Data data) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                if (data != null) {
                    // Only a first-page response discards earlier items; later pages are appended.
                    if (mPage == FIRST_PAGE)
                        mList.clear();
                    if (data.getMessageList() != null)
                        mList.addAll(data.getMessageList());
                    // A full page means more may follow. For example, 20 items leaves hasMore
                    // true, while 7 items or a missing list sets it false.
                    hasMore = data.getMessageList() != null && data.getMessageList().size() >= PAGE_SIZE;
                }
                // Runs even when data is null, so the adapter keeps showing the current mList.
                mMsgModel.setMessageList(mList);
                if (data != null) {
                    mMsgModel.setMessageGroupList(data.getMessageGroupList());
                }
                showData();
                // Only the messages in this response are marked read, not the whole accumulated
                // list.
                if (mMsgModel.getMessageList().size() != 0 && data != null && data.getMessageList() != null) {
                    setReadWithoutUpdateUI(data.getMessageList());
                }
            }

            @Override
            public void fail(int errorCode, String errorMessage) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                showData();
            }
        });
    }

    /**
     * Sets one message to the given status. The local item and the list change only after the
     * server reports success.
     */
    public void setMessageStatus(int status, Msg msg) {
        List<String> ids = new ArrayList<>();
        ids.add(String.valueOf(msg.getId()));
        RequestUtil.getInstance().setMessageStatus(this, ids, String.valueOf(status), ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
            @Override
            public void success(CommonResult commonResult) {
                msg.setStatus(status);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Sends all the given ids as read in one request, passes no context and ignores the outcome.
     * The list is therefore not redrawn, and local statuses stay as they were received.
     */
    private static void setReadWithoutUpdateUI(List<Msg> data) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            ids.add(String.valueOf(data.get(i).getId()));
        }
        RequestUtil.getInstance().setMessageStatus(null, ids, String.valueOf(NEWS_STATUS_READ),
                ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {

                    @Override
                    public void success(CommonResult commonResult) {

                    }

                    @Override
                    public void fail(int errorCode, String errorMessage) {

                    }
                });
    }
}
