/*
 * Shows the user's own community comments as a flat list where each CommunityPostModel is a header
 * for the CommunityComment rows that follow it, with one placeholder row when the list is empty.
 * getItemViewType picks each row's kind from the element's class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills it and wires its clicks. The list is shared with the
 * caller and changed in place. A confirmed delete sends a request; on success it removes the
 * comment, and the header too if that was its last comment, then rebinds every row. The parent and
 * context are captured when the first view is created and are used later by clicks and the popup.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommunityPostModel;
import com.zalmevik.hiclass.model.PostCommentsResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.PopupWindows;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.ArrayList;
import java.util.List;

public class MyCommunityCommentAdapter extends RecyclerView.Adapter<MyCommunityCommentAdapter.MyCommunityCommentViewHolder> {
    /**
     * View types returned by getItemViewType; TYPE_NONE is used only for the single placeholder
     * row of an empty list.
     */
    private final static int TYPE_NONE = 0;
    private final static int TYPE_POST = 1;
    private final static int TYPE_COMMENT = 2;

    /**
     * Flag values compared with the model's perfect and expert-recommend fields; a badge or label
     * is shown only on an exact match.
     */
    private final static int PERFECT = 1;
    private final static int RECOMMEND = 1;

    /**
     * Mixed list of headers and comments, held by reference so deletions here also change the
     * caller's list; a header is expected directly before its comments.
     */
    List<Object> mList;
    Context mContext;
    /**
     * Parent RecyclerView, kept as the anchor view for the delete confirmation popup.
     */
    private ViewGroup mParent;

    public MyCommunityCommentAdapter(List<Object> list) {
        mList = list;
    }

    @NonNull
    @Override
    public MyCommunityCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured from the first parent only; mContext is later cast to Activity for the delete
        // request, so a non-Activity context would fail with a ClassCastException there.
        if (mParent == null || mContext == null) {
            mParent = parent;
            mContext = parent.getContext();
        }
        // Unknown view types fall back to the comment layout.
        int layoutId = R.layout.item_my_comment;
        switch (viewType) {
            case TYPE_NONE:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_POST:
                layoutId = R.layout.item_my_comment_post;
                break;
            case TYPE_COMMENT:
                layoutId = R.layout.item_my_comment;
                break;
            default:
                break;
        }
        return new MyCommunityCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyCommunityCommentViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_NONE:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_comment).into(holder.ivNone);
                holder.tvNone.setText(R.string.no_comments);
                break;
            case TYPE_POST:
                Object obj = mList.get(position);
                if (obj instanceof CommunityPostModel) {
                    CommunityPostModel item = (CommunityPostModel) obj;
                    // Badge labels are empty strings when a flag is off, so the inserts below add
                    // nothing and the matching span block is skipped.
                    String perfect = item.getEnablePerfect() == PERFECT?mContext.getString(R.string.perfect):"";
                    String recommend = item.getEnableExpertsRecommend() == RECOMMEND?mContext.getString(R.string.expert_recommend):"";
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    // The title text is appended first and the badges are inserted at index 0 in
                    // reverse order, so the result reads: perfect badge, recommend badge, title.
                    spannableStringBuilder.append(mContext.getResources().getString(R.string.post_type_s_s, item.getPostTypeStr(), item.getPostTitle()));
                    spannableStringBuilder.insert(0, recommend);
                    spannableStringBuilder.insert(0, perfect);
                    // start/end mark the character range of the badge being styled. Example: a
                    // 2-char perfect label and a 4-char recommend label give spans [0,2) and
                    // [2,6); with no perfect label the recommend span is [0,4).
                    int start = 0;
                    int end = 0;
                    if (! TextUtils.isEmpty(perfect)) {
                        start = 0;
                        end = perfect.length() + start;
                        spannableStringBuilder.setSpan(new RoundBackgroundColorSpan(
                                        mContext.getResources().getColor(R.color.color_EE4D4B),
                                        mContext.getResources().getColor(R.color.color_EE4D4B),
                                        mContext.getResources().getColor(R.color.white),
                                        mContext.getResources().getDimension(R.dimen.webdemen_13))
                                , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Moves both markers to the end of the perfect badge so the recommend span
                        // begins right after it.
                        start += perfect.length();
                        end = start;
                    }
                    if (! TextUtils.isEmpty(recommend)) {
                        start = end;
                        end = recommend.length() + end;
                        // Same span style as the perfect badge, but with the color_3994FF resource
                        // in place of color_EE4D4B.
                        spannableStringBuilder.setSpan(new RoundBackgroundColorSpan(
                                        mContext.getResources().getColor(R.color.color_3994FF),
                                        mContext.getResources().getColor(R.color.color_3994FF),
                                        mContext.getResources().getColor(R.color.white),
                                        mContext.getResources().getDimension(R.dimen.webdemen_13))
                                , start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.tvTitle.setText(spannableStringBuilder);
                    // Tapping anywhere on the header row opens that post's detail screen by its
                    // id.
                    holder.itemView.setOnClickListener(v -> {
                        KnowledgeUtil.jumpToPostDetail(mContext, item.getId());
                    });
                }
                break;
            case TYPE_COMMENT:
                Object obj1 = mList.get(position);
                if (obj1 instanceof PostCommentsResult.CommunityComment) {
                    PostCommentsResult.CommunityComment item = (PostCommentsResult.CommunityComment) obj1;
                    String time = item.getCreateTime();
                    // A comment type of 1 labels the row as an answer; any other value labels it
                    // as a comment.
                    int nameType = item.getCommentType()==1? R.string.my_answer:R.string.my_comments;
                    // The create time is shown exactly as the model stores it, after the label and
                    // a space.
                    holder.tvDateTime.setText(mContext.getResources().getString(nameType) + " " + time);
                    holder.tvContent.setText(item.getCommentContent());
                    // Visibility is set in both branches because holders are recycled and would
                    // otherwise keep the previous row's state; audit status 3 shows the audit
                    // label.
                    if (item.getCommentAuditStatus() == 3) {
                        holder.tvAuditStatus.setVisibility(View.VISIBLE);
                    }else{
                        holder.tvAuditStatus.setVisibility(View.GONE);
                    }
                    if (item.getEnablePerfect() == PERFECT) {
                        holder.tvReplyPerfect.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvReplyPerfect.setVisibility(View.GONE);
                    }
                    // Delete asks for confirmation first; only confirm() sends the request, with a
                    // list holding just this comment's id.
                    holder.ivDelete.setOnClickListener(v -> {
                        PopupWindows.getInstance().showCommonContentTwoButton(mParent, mParent.getContext().getResources().getString(R.string.delete_cannot_be_reverted), mParent.getContext().getResources().getString(R.string.cancel),
                                mParent.getContext().getResources().getString(R.string.delete), new PopupWindows.ConfirmCancelCallback() {
                                    @Override
                                    public void confirm() {
                                        List<String> list = new ArrayList<>();
                                        list.add(String.valueOf(item.getCommentId()));
                                        RequestUtil.getInstance().batchDeleteCommunityComments((Activity) mContext, list, new RequestUtil.RequestCallback<Integer>() {
                                            @Override
                                            public void success(Integer integer) {
                                                // The position is looked up again now, as rows may have
                                                // moved since binding. Index 0 is never removed locally,
                                                // because a comment is expected to sit after its header.
                                                int position = mList.indexOf(item);
                                                // indexOf returns -1 when the comment is no longer
                                                // in the list, which also skips removal.
                                                if (position > 0) {
                                                    if (mList.get(position - 1) instanceof CommunityPostModel) {
                                                        // drop the post header too when no other comment of it remains
                                                        if (position == mList.size() - 1 || mList.get(position + 1) instanceof CommunityPostModel) {
                                                            // The comment is removed before the header so that
                                                            // position - 1 still points at the header when it is
                                                            // removed.
                                                            mList.remove(position);
                                                            mList.remove(position - 1);
                                                        } else {
                                                            mList.remove(position);
                                                        }
                                                    } else {
                                                        mList.remove(position);
                                                    }
                                                    // A full refresh is used because each comment's
                                                    // bottom padding depends on the row after it, so
                                                    // neighbours must be rebound too.
                                                    notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void fail(int code, String msg) {

                                            }
                                        });
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                    });
                    // Bottom padding separates groups: it shows only when the next row is a post
                    // header, and is hidden on the last row and between comments of the same post.
                    if (position == getItemCount() - 1 || getItemViewType(position + 1) == TYPE_COMMENT) {
                        holder.vBottomPadding.setVisibility(View.GONE);
                    } else {
                        holder.vBottomPadding.setVisibility(View.VISIBLE);
                    }
                    // The bottom divider is always hidden in this list.
                    holder.vDividerBottom.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row so the placeholder can be shown.
        return mList.isEmpty() ? 1 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mList.isEmpty()) return TYPE_NONE;
        // Anything that is not a post counts as a comment row; onBindViewHolder checks the class
        // again and leaves a row unfilled if it does not match.
        if (mList.get(position) instanceof CommunityPostModel) return TYPE_POST;
        return TYPE_COMMENT;
    }

    /**
     * One holder class serves all three layouts; findViewById returns null for ids missing from
     * the inflated layout, so binding touches only the fields used for that row's own type.
     */
    class MyCommunityCommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivNone;
        private TextView tvNone;
        private ImageView ivPic;
        private TextView tvTitle;
        private View vDivider;
        private TextView tvDateTime;
        private TextView tvAuditStatus;
        private TextView tvReplyPerfect;
        private ImageView ivDelete;
        private TextView tvContent;
        private View vDividerBottom;
        private View vBottomPadding;

        MyCommunityCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNone = (ImageView) itemView.findViewById(R.id.iv_none);
            tvNone = (TextView) itemView.findViewById(R.id.tv_none);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            vDivider = itemView.findViewById(R.id.v_divider);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            tvAuditStatus = (TextView) itemView.findViewById(R.id.tv_audit_status);
            tvReplyPerfect = (TextView) itemView.findViewById(R.id.tv_reply_perfect);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            vDividerBottom = itemView.findViewById(R.id.v_divider_bottom);
            vBottomPadding = itemView.findViewById(R.id.v_bottom_padding);
        }
    }
}
