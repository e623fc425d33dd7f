/*
 * Shows the replies to a course comment in a RecyclerView: each entry of the shared list becomes a
 * full comment row, and an empty list becomes one placeholder row. Only the row at position 0 gets
 * the reply, like and all-replies controls. Reply taps are handed to the BottomViewControlListener
 * set through setControllerListener, along with the course data. Like and delete taps send
 * requests through RequestUtil, update the same list in their callbacks and then redraw every row.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommentResult;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.zalmevik.hiclass.view.BottomControlView;
import com.zalmevik.hiclass.view.ExpandableTextView;

import java.util.List;

/**
 * 课程评论适配器
 */
public class CommentRepliesAdapter extends RecyclerView.Adapter<CommentRepliesAdapter.CommentRepliesVH> {

    /**
     * Taken from the first parent in onCreateViewHolder, so it stays null until a row has been
     * created; binding and the request callbacks all use it.
     */
    Context mContext;
    /**
     * Shared with the caller rather than copied, so likes and deletes change the caller's list
     * too.
     */
    List<CommentResult.Comment> mList;
    private CourseDetailModel.Data mData;
    private BottomControlView.BottomViewControlListener mListener;

    /**
     * The data's base info type is sent with every like and delete request, so data must not be
     * null once those controls are tapped.
     */
    public CommentRepliesAdapter(List<CommentResult.Comment> list, CourseDetailModel.Data data) {
        mList = list;
        mData = data;
    }

    public void setControllerListener(BottomControlView.BottomViewControlListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public CommentRepliesVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // View type 0 inflates the empty-state layout and 1 the full comment layout; any other
        // value keeps the full layout set here.
        int item = R.layout.item_comment_all;
        switch (viewType) {
            case 0:
                item = R.layout.item_comment_none;
                break;
            case 1:
                item = R.layout.item_comment_all;
                break;
        }
        return new CommentRepliesVH(
                LayoutInflater.from(parent.getContext()).inflate(item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommentRepliesVH holder, int position) {
        // Placeholder rows (type 0) are inflated but not bound, so they show only what their
        // layout holds.
        if (getItemViewType(position) == 1) {
            CommentResult.Comment comment = mList.get(position);
            String name = comment.getUsername();
            FilletTransformation filletTransformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.shape_placeholder_bg)
                    .error(ImageUtil.getNameDefaultHead(name))
                    .skipMemoryCache(true);
            options.transform(filletTransformation);
            Glide.with(holder.ivUser).load(comment.getUserpictureurl()).apply(options).into(holder.ivUser);
            holder.tvUser.setText(name);
            // The stored comment time is divided by 1000 before formatting, so 1,700,000,000,000
            // is passed as 1,700,000,000.
            holder.tvDateTime.setText(TimeUtil.getMonthDateHourMinute(comment.getCommenttime() / 1000));
            holder.expandTextView.setText(comment.getComment());
            holder.ivLike.setImageDrawable(mContext.getResources().getDrawable(comment.isLike() ? R.drawable.icon_thumbed : R.drawable.icon_thumb));
            // The count is shown as text; an empty or "0" count shows the like label instead of a
            // number.
            holder.tvLike.setText(TextUtils.isEmpty(comment.getUpnum()) || "0".equals(comment.getUpnum()) ? mContext.getString(R.string.like) : comment.getUpnum());
            holder.tvLike.setTextColor(mContext.getResources().getColor(comment.isLike() ? R.color.color_FF8500 : R.color.color_858585));

            // Delete is offered only when the comment's user id matches the customer id kept by
            // SPUtil; both views are hidden otherwise, so recycled rows do not keep them.
            if (comment.getUserId() == SPUtil.getInstance().getCustomerId()) {
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.ivDelete.setOnClickListener(v -> deleteReply(position));
                holder.tvDelete.setOnClickListener(v -> holder.ivDelete.callOnClick());
            } else {
                holder.ivDelete.setVisibility(View.GONE);
                holder.tvDelete.setVisibility(View.GONE);
            }
            // Every other position hides these controls, so a recycled row cannot keep controls or
            // listeners from position 0.
            if (position == 0) {
                holder.llAllReplies.setVisibility(View.VISIBLE);
                holder.ivReply.setVisibility(View.VISIBLE);
                holder.tvReply.setVisibility(View.VISIBLE);
                holder.ivLike.setVisibility(View.VISIBLE);
                holder.tvLike.setVisibility(View.VISIBLE);
                holder.ivReply.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.showCommentReply(mData, comment, mListener);
                    }
                });
                holder.tvReply.setText(R.string.reply);
                holder.tvReply.setOnClickListener(v -> holder.ivReply.callOnClick());
                holder.ivLike.setOnClickListener(v -> {
                    // The like flag is set before the request starts, so a second tap while it is
                    // pending shows the already-liked toast and sends nothing; fail() clears the
                    // flag again.
                    if (mList.get(position).isLike()) {
                        Toast.makeText(mContext, R.string.liked_already_fail_to_do_it_again, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mList.get(position).setLike(true);
                    }
                    // The cast needs the parent's context to be an Activity.
                    RequestUtil.getInstance().likeComment((Activity) mContext, comment.getCommentid(), mData.getBaseInfo().getType(), new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer data) {
                            // A positive result is passed into the tv_common_top string; zero or
                            // less shows the plain success toast.
                            if (data > 0) {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.tv_common_top,data), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                            }

                            mList.get(position).setLike(true);
                            // An empty or non-numeric count starts from 0 and becomes "1"; "3"
                            // becomes "4".
                            int upCounts = 0;
                            try {
                                upCounts = Integer.parseInt(mList.get(position).getUpnum());
                            } catch (Exception e) {
                            }
                            upCounts++;
                            mList.get(position).setUpnum(upCounts + "");
                            CommentRepliesAdapter.this.notifyDataSetChanged();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            Toast.makeText(mContext, R.string.like_fail, Toast.LENGTH_SHORT).show();
                            mList.get(position).setLike(false);
                        }
                    });
                });
                holder.tvLike.setOnClickListener(v -> holder.ivLike.callOnClick());
            } else {
                holder.llAllReplies.setVisibility(View.GONE);
                holder.ivReply.setVisibility(View.GONE);
                holder.tvReply.setVisibility(View.GONE);
                holder.ivLike.setVisibility(View.GONE);
                holder.tvLike.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The comment is captured now, so success() removes that object even if the list has changed
     * while the request was pending.
     */
    private void deleteReply(int position) {
        final CommentResult.Comment target = mList.get(position);
        RequestUtil.getInstance().deleteReply((Activity) mContext,
                target.getCommentid(), mData.getBaseInfo().getType(), new RequestUtil.RequestCallback<Integer>() {
                    @Override
                    public void success(Integer data) {
                        // This removes the comment captured when delete was tapped, then redraws the
                        // whole list.
                        mList.remove(target);
                        CommentRepliesAdapter.this.notifyDataSetChanged();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // An empty server message falls back to the generic system-error string.
                        Toast.makeText(mContext, TextUtils.isEmpty(msg) ? mContext.getString(R.string.system_error) : msg, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        // There is always at least one row, so an empty list still shows the placeholder.
        return mList.size() > 0 ? mList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, position 0 is not below size 0, so the single row gets type 0.
        return position >= mList.size() ? 0 : 1;
    }

    /**
     * Views missing from the inflated layout come back null; only full comment rows read these
     * fields.
     */
    class CommentRepliesVH extends RecyclerView.ViewHolder {
        private ImageView ivUser;
        private TextView tvUser, tvDateTime, tvDelete, tvReply, tvLike;
        private ImageView ivDelete;
        private ImageView ivReply;
        private ImageView ivLike;
        private ExpandableTextView expandTextView;
        private LinearLayout llAllReplies;

        CommentRepliesVH(@NonNull View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvUser = itemView.findViewById(R.id.tv_user);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            expandTextView = itemView.findViewById(R.id.expand_text_view);
            llAllReplies = itemView.findViewById(R.id.ll_all_replies);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            ivReply = itemView.findViewById(R.id.iv_reply);
            tvReply = itemView.findViewById(R.id.tv_reply);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvLike = itemView.findViewById(R.id.tv_like);
        }

    }
}
