/*
 * Shows a comment followed by its replies in a pull-to-refresh list. setComments stores the
 * comment, builds an adapter over the shared mList, and triggers onRefresh. onRefresh resets the
 * list to just the parent comment, shows its reply count, and calls loadData, which appends the
 * fetched replies. Loading more is disabled, so each refresh fetches all replies in one request.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CommentRepliesAdapter;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CommentRepliesView extends FrameLayout implements OnRefreshListener {

    private TextView mTvTitle;
    private TextView mTvCount;
    private ImageView mIvClose;
    private RecyclerView mRvComment;
    private SmartRefreshLayout mRefreshLayout;

    /**
     * The same list instance the adapter displays. It is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<CommentResult.Comment> mList = new ArrayList<>();
    private CommentRepliesAdapter mAdapter;
    private CourseDetailModel.Data mData;
    /**
     * Null until setComments is called. onRefresh does nothing while it is null.
     */
    private CommentResult.Comment mComment = null;
    private Context mContext;

    public CommentRepliesView(Context context) {
        this(context, null);
    }

    public CommentRepliesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentRepliesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_title_count_close_list, this);

        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        mRvComment = (RecyclerView) findViewById(R.id.rv_comment);

        mTvTitle.setText(R.string.reply);

        mIvClose.setOnClickListener(view -> setVisibility(GONE));

        // Consumes taps on the panel so they do not reach views underneath.
        setOnClickListener(v -> {});

        mRvComment.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is active. There is no paging.
        mRefreshLayout.setEnableLoadMore(false);
    }

    public void setComments(
            CourseDetailModel.Data data,
            CommentResult.Comment comment,
            BottomControlView.BottomViewControlListener listener) {
        mData = data;
        mComment = comment;
        // A new adapter is made on each call, but it wraps the same mList.
        mAdapter = new CommentRepliesAdapter(mList, data);
        mRvComment.setAdapter(mAdapter);
        mAdapter.setControllerListener(listener);
        onRefresh(mRefreshLayout);
    }

    /**
     * Requires setComments first, because it reads mComment and mAdapter. The context must be an
     * Activity.
     */
    public void loadData() {
        RequestUtil.getInstance().getCommentReply((Activity) getContext(),
                mComment.getCommentid(),
                new RequestUtil.RequestCallback<List<CommentResult.Comment>>() {
                    @Override
                    public void success(List<CommentResult.Comment> result) {
                        mRefreshLayout.finishRefresh();
                        // Replies go after the parent comment that onRefresh placed at index 0.
                        // For example, 3 replies give a list of 4 and a count of 3, which replaces
                        // the replynum count.
                        mList.addAll(result);
                        if (result.size() > 0) {
                            mTvCount.setText(getResources().getString(R.string.count, result.size()));
                        } else {
                            mTvCount.setText("");
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // Stops the refresh indicator on failure as well. The list keeps only the
                        // parent comment.
                        mRefreshLayout.finishRefresh();
                        // Falls back to the system-error string when the message is empty.
                        Toast.makeText(mContext, TextUtils.isEmpty(msg) ? mContext.getString(R.string.system_error) : msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Clears any no-more-data state on the refresh layout before reloading.
        refreshLayout.resetNoMoreData();
        if (mComment == null) {
            return;
        }
        mList.clear();
        // The parent comment is shown immediately, before the replies arrive.
        mList.add(mComment);
        mAdapter.notifyDataSetChanged();
        // Shows the comment's stored reply count right away, and hides it when zero. loadData
        // later replaces it with the number actually fetched.
        if (mComment.getReplynum() > 0) {
            mTvCount.setText(getResources().getString(R.string.count, mComment.getReplynum()));
        } else {
            mTvCount.setText("");
        }
        loadData();
    }
}
