/*
 * Shows the user's own course comments as a flat list where each CommentsMineResult.ObjectInfo is
 * a header for the CommentsMineResult.Comment rows after it, with one placeholder row when the
 * list is empty. getItemViewType picks the row kind from the element's class, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it and wires its clicks. Header taps
 * open the item according to its type. A comment delete is confirmed in a popup and sent to the
 * server; on success the comment, and its header if no other comment of it remains, is removed
 * from the shared list before a full refresh. Dividers and padding on each comment depend on its
 * neighbours.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.model.CommentsMineResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.PopupWindows;

import java.util.List;

public class MyCourseCommentAdapter extends RecyclerView.Adapter<MyCourseCommentAdapter.MyCourseCommentViewHolder> {
    /**
     * View types from getItemViewType; TYPE_NONE appears only as the single placeholder row of an
     * empty list.
     */
    private final static int TYPE_NONE = 0;
    private final static int TYPE_COURSE = 1;
    private final static int TYPE_COMMENT = 2;

    /**
     * Shared with the caller and edited in place on delete; headers must sit directly before their
     * comments for the grouping and divider logic to hold.
     */
    List<Object> mList;
    Context mContext;
    private ViewGroup mParent;

    public MyCourseCommentAdapter(List<Object> list) {
        mList = list;
    }

    @NonNull
    @Override
    public MyCourseCommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Set once; mParent anchors the popup, and mContext is cast to Activity for the delete
        // request.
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
            case TYPE_COURSE:
                layoutId = R.layout.item_my_comment_course;
                break;
            case TYPE_COMMENT:
                layoutId = R.layout.item_my_comment;
                break;
            default:
                break;
        }
        return new MyCourseCommentViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyCourseCommentViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_NONE:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_comment).into(holder.ivNone);
                holder.tvNone.setText(R.string.no_comments);
                break;
            case TYPE_COURSE:
                Object obj = mList.get(position);
                if (obj instanceof CommentsMineResult.ObjectInfo) {
                    CommentsMineResult.ObjectInfo item = (CommentsMineResult.ObjectInfo) obj;
                    // The cover image and name come straight from the header model.
                    Glide.with(holder.ivPic).load(item.getCoverPic()).into(holder.ivPic);
                    holder.tvTitle.setText(item.getName());
                    holder.itemView.setOnClickListener(v -> {
                        // Types 6 and 7 become the target of a new learning record and are routed
                        // through KnowledgeUtil.jumpTo. Type 17 opens a web page at the
                        // special-area base address plus the id. Any other type ignores the tap.
                        if (item.getType() == 6 || item.getType() == 7) {
                            LearningRecordUtil learningRecordUtil = new LearningRecordUtil();
                            learningRecordUtil.getRecord().setTarget(item);
                            KnowledgeUtil.jumpTo(mParent.getContext(), learningRecordUtil);
                        } else if (item.getType() == 17) {
                            UtilTools.openH5Url(mContext, H5AddressConstant.SPECIAL_AREA_DETAIL + item.getId());
                        }
                    });
                }
                break;
            case TYPE_COMMENT:
                Object obj1 = mList.get(position);
                if (obj1 instanceof CommentsMineResult.Comment) {
                    CommentsMineResult.Comment item = (CommentsMineResult.Comment) obj1;
                    // getTime is divided by 1000 before formatting, so it is read as milliseconds
                    // and the formatter receives seconds; for example, 90000 becomes 90.
                    String time = TimeUtil.getYearMonthDateHourMinute(item.getTime() / 1000L);
                    holder.tvDateTime.setText(time);
                    holder.tvContent.setText(item.getContent());
                    // An audit status of 0 shows the audit label; both branches set visibility
                    // because holders are recycled.
                    if (item.getAuditStatus() == 0) {
                        holder.tvAuditStatus.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvAuditStatus.setVisibility(View.GONE);
                    }
                    holder.ivDelete.setOnClickListener(v -> {
                        PopupWindows.getInstance().showCommonContentTwoButton(mParent, mParent.getContext().getResources().getString(R.string.delete_cannot_be_reverted), mParent.getContext().getResources().getString(R.string.cancel),
                                mParent.getContext().getResources().getString(R.string.delete), new PopupWindows.ConfirmCancelCallback() {
                                    @Override
                                    public void confirm() {
                                        // The object type is stored as text; if it does not parse
                                        // as an int, the stack trace is printed and no delete
                                        // request is sent.
                                        int type = 0;
                                        try {
                                            type = Integer.parseInt(item.getObjectType());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            return;
                                        }
                                        RequestUtil.getInstance().deleteComment((Activity) mContext, item.getId(), type, new RequestUtil.RequestCallback<Integer>() {
                                            @Override
                                            public void success(Integer integer) {
                                                // The comment's index now, since another delete
                                                // may have shifted the list since the bind.
                                                int position = mList.indexOf(item);
                                                // Index 0 is never removed locally, because a
                                                // comment is expected to follow its header.
                                                if (position > 0) {
                                                    if (mList.get(position - 1) instanceof CommentsMineResult.ObjectInfo) {
                                                        // drop the course header too when no other comment of it remains
                                                        if (position == mList.size() - 1 || mList.get(position + 1) instanceof CommentsMineResult.ObjectInfo) {
                                                            // Example: in [A, c1, B, c2], deleting c2 at index 3
                                                            // removes it and then header B at index 2. Removing
                                                            // the comment first keeps position - 1 pointing at
                                                            // the header.
                                                            mList.remove(position);
                                                            mList.remove(position - 1);
                                                        } else {
                                                            mList.remove(position);
                                                        }
                                                    } else {
                                                        mList.remove(position);
                                                    }
                                                    // A full refresh is used because dividers and
                                                    // padding on neighbouring rows depend on which rows
                                                    // now surround them.
                                                    notifyDataSetChanged();
                                                }
                                            }

                                            @Override
                                            public void fail(int code, String msg) {
                                                // A failed request leaves the list unchanged and
                                                // only shows the system-error toast.
                                                ToastUtils.showShortToastSafe(R.string.system_error);
                                            }
                                        });
                                    }

                                    @Override
                                    public void cancel() {

                                    }
                                });
                    });
                    // The top divider shows on the first row and on a comment directly under its
                    // header, and is hidden between two comments of the same group.
                    if (position > 0 && getItemViewType(position - 1) != TYPE_COURSE) {
                        holder.vDivider.setVisibility(View.GONE);
                    } else {
                        holder.vDivider.setVisibility(View.VISIBLE);
                    }
                    // The last comment of a group (end of list, or a header next) gets bottom
                    // padding instead of a divider; other comments get a divider. Example: in [A,
                    // c1, c2], c1 gets a divider and c2 gets padding.
                    if (position == getItemCount() - 1 || getItemViewType(position + 1) == TYPE_COURSE) {
                        holder.vDividerBottom.setVisibility(View.GONE);
                        holder.vBottomPadding.setVisibility(View.VISIBLE);
                    } else {
                        holder.vDividerBottom.setVisibility(View.VISIBLE);
                        holder.vBottomPadding.setVisibility(View.GONE);
                    }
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
        // Anything that is not a header counts as a comment row; binding checks the class again
        // and skips rows that do not match.
        if (mList.get(position) instanceof CommentsMineResult.ObjectInfo) return TYPE_COURSE;
        return TYPE_COMMENT;
    }

    /**
     * One holder class serves all three layouts; ids missing from the inflated layout leave their
     * fields null, and binding touches only the fields used for that row's own type.
     */
    class MyCourseCommentViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivNone;
        private TextView tvNone;
        private ImageView ivPic;
        private ImageView ivDetail;
        private TextView tvTitle;
        private View vDivider;
        private TextView tvDateTime;
        private TextView tvAuditStatus;
        private ImageView ivDelete;
        private TextView tvContent;
        private View vDividerBottom;
        private View vBottomPadding;

        MyCourseCommentViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNone = (ImageView) itemView.findViewById(R.id.iv_none);
            tvNone = (TextView) itemView.findViewById(R.id.tv_none);
            ivPic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ivDetail = (ImageView) itemView.findViewById(R.id.iv_detail);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            vDivider = itemView.findViewById(R.id.v_divider);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            tvAuditStatus = (TextView) itemView.findViewById(R.id.tv_audit_status);
            ivDelete = (ImageView) itemView.findViewById(R.id.iv_delete);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            vDividerBottom = itemView.findViewById(R.id.v_divider_bottom);
            vBottomPadding = itemView.findViewById(R.id.v_bottom_padding);
        }
    }
}
