/*
 * A paged comment list for one course. setComments installs a CommentAllAdapter over mList, and
 * loadData fetches page mPage in pages of 20 through RequestUtil.getComments. Pull-to-refresh and
 * refresh() reset mPage to 0 so the next success replaces the list. Load-more increments mPage and
 * appends the results, and a failed request rolls that increment back. Touches on the list, on
 * this view or on the close icon ask the adapter to hide its popup. setComments must run before
 * any of these loads, because each one returns while the adapter is null.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CommentAllAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表页面
 */
public class CommentsView extends FrameLayout {

    private TextView mTvCount;
    private ImageView mIvClose;
    private RecyclerView mRvComment;
    private SmartRefreshLayout mRefreshLayout;
    private CommentAllAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;


    private Context mContext;
    /**
     * This is the list handed to the adapter; loadData clears and appends to this same instance
     * before calling notifyDataSetChanged.
     */
    private List<CommentResult.Comment> mList = new ArrayList<>();
    private CourseDetailModel.Data mData;
    /**
     * Zero-based page index; 0 means the first page and triggers replacement of the list on
     * success.
     */
    private int mPage = 0;

    public CommentsView(@NonNull Context context) {
        this(context, null);
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        LayoutInflater.from(context).inflate(R.layout.view_title_count_close_list, this);

        mTvCount = findViewById(R.id.tv_count);
        mIvClose = findViewById(R.id.iv_close);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvComment = findViewById(R.id.rv_comment);

        mIvClose.setOnClickListener(view -> {
            if (mAdapter != null) {
                mAdapter.hidePop();
            }
            setVisibility(GONE);
        });

        // An empty listener makes the view clickable, so taps on it are consumed and do not reach
        // views underneath.
        setOnClickListener(view -> {

        });

        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);

                // Re-enables load-more after an earlier empty page marked the end; this runs even
                // when no adapter is set.
                refreshLayout.resetNoMoreData();
                //重新加载
                if (mAdapter == null) {
                    return;
                }

                mPage = 0;

                loadData();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);

                if (mAdapter == null) {
                    return;
                }

                // Advanced before the request is made; the fail callback steps it back so a retry
                // asks for the same page.
                mPage++;

                loadData();
            }
        });

        mLinearLayoutManager = new LinearLayoutManager(context);
        mRvComment.setLayoutManager(mLinearLayoutManager);

        // Returns false so the RecyclerView still receives the touch and can scroll normally after
        // the popup is hidden.
        mRvComment.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mAdapter != null) {
                    mAdapter.hidePop();
                }
                return false;
            }
        });
    }

    /**
     * Touches that reach the container itself also hide the popup before the default handling
     * runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter != null) {
            mAdapter.hidePop();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Builds a new adapter on every call but reuses mList, so earlier items remain until a page-0
     * load clears them. Nothing is fetched here.
     */
    public void setComments(CourseDetailModel.Data data, BottomControlView.BottomViewControlListener listener) {
        mData = data;

        mAdapter = new CommentAllAdapter(mList, data, listener);
        mRvComment.setAdapter(mAdapter);
    }

    public void loadData() {
        if (mData == null || mData.getBaseInfo() == null) {
            return;
        }

        //记录网络请求开始时间
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);

        // The context is cast to Activity, and 20 is the page size sent with the page index.
        RequestUtil.getInstance().getComments((Activity) getContext(), mData.getBaseInfo().getId(), mData.getBaseInfo().getType(),
                mPage, 20, new RequestUtil.RequestCallback<CommentResult>() {
                    @Override
                    public void success(CommentResult model) {

                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);

                        // The refresh indicator is stopped on every success, including load-more
                        // responses.
                        mRefreshLayout.finishRefresh();

                        // When the response has no list, only the refresh indicator is stopped;
                        // the list, the load-more state and the count are left unchanged.
                        if (model.getCommentlists() != null) {
                            // An empty page marks the end of the data. For example, with 45
                            // comments, pages 0 and 1 return 20 items each, page 2 returns 5, and
                            // page 3 comes back empty and stops further load-more.
                            if (model.getCommentlists().isEmpty()) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }

                            // A first-page result replaces the current items, while later pages
                            // are appended.
                            if (mPage == 0) {
                                mList.clear();
                            }

                            mList.addAll(model.getCommentlists());
                            // The header shows the server's total count and is updated only when
                            // the page has items.
                            if (model.getCommentlists().size() > 0) {
                                mTvCount.setText(getResources().getString(R.string.count, model.getTotalnum()));
                            }

                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                        // Undoes the increment from onLoadMore; page 0 is never decremented below
                        // zero.
                        if (mPage > 0) {
                            mPage--;
                        }
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * Returns when no adapter or refresh layout is present. Otherwise it clears the no-more-data
     * state and loads page 0.
     */
    public void refresh() {
        //重新加载
        if (mAdapter == null || mRefreshLayout == null) {
            return;
        }
        mRefreshLayout.resetNoMoreData();

        mPage = 0;
        loadData();
    }
}
