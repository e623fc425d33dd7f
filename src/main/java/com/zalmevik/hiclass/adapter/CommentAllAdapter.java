/*
 * Shows a course's comments in a RecyclerView, with one placeholder row when the comment list is
 * empty. Each comment row shows the avatar, name, time and text, a like control, a reply control,
 * a delete control for the user's own comments, and up to three reply previews. A single
 * PopupWindow is built on the first onCreateViewHolder call and reused for every long-press reply
 * deletion; hidePop closes it before other actions. Deleting a comment and liking one change mList
 * in place and redraw the list. Deleting a reply instead asks the listener to reload the comments.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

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

public class CommentAllAdapter extends RecyclerView.Adapter<CommentAllAdapter.CommentAllViewHolder> {
    /**
     * Null until the first onCreateViewHolder call, which sets it from the parent's context.
     * Requests cast it to Activity, so the parent must sit in an Activity.
     */
    Context mContext;
    /**
     * Holds the caller's list by reference, so the comments removed here also leave the caller's
     * list.
     */
    List<CommentResult.Comment> mList;
    /**
     * Supplies getBaseInfo().getType() to every request and is passed back to the listener.
     */
    private CourseDetailModel.Data mData;
    /**
     * May be null; every use checks it first.
     */
    BottomControlView.BottomViewControlListener mListener;
    /**
     * Stays null until the first view holder is created, which is why hidePop checks for null.
     */
    private PopupWindow mPopupDelete;

    public CommentAllAdapter(List<CommentResult.Comment> list, CourseDetailModel.Data data, BottomControlView.BottomViewControlListener listener) {
        mList = list;
        mData = data;
        mListener = listener;
    }

    /**
     * Called before a like, a comment delete or "view all", so a delete popup left open from a
     * reply does not linger.
     */
    public void hidePop() {
        if (mPopupDelete != null) {
            mPopupDelete.dismiss();
        }
    }


    @Override
    public CommentAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One-time setup keyed on mContext. The popup built here is shared by all rows rather than
        // made per row.
        if (mContext == null) {
            mContext = parent.getContext();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.popup_reply_delete,
                    parent, false);
            mPopupDelete = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupDelete.setOutsideTouchable(true);
        }

        // getItemViewType returns 0 for the placeholder row and 1 for a real comment. The initial
        // value covers any other type.
        int layout = R.layout.item_comment;
        switch (viewType) {
            case 0:
                layout = R.layout.item_comment_none;
                break;
            case 1:
                layout = R.layout.item_comment;
                break;
        }

        return new CommentAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CommentAllViewHolder holder, int position) {
        // The placeholder row needs no data and is left as inflated.
        if (getItemViewType(position) == 1) {
            CommentResult.Comment item = mList.get(position);
            String name = item.getUsername();
            FilletTransformation filletTransformation=new FilletTransformation(4);
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.shape_placeholder_bg)
                    .error(ImageUtil.getNameDefaultHead(name))
                    .skipMemoryCache(true).transform(filletTransformation);
            Glide.with(holder.ivUser).load(item.getUserpictureurl()).apply(options).into(holder.ivUser);
            holder.tvUser.setText(name);
            // The comment time is divided by 1000 before formatting, so it is treated as
            // milliseconds: 90,000 becomes 90.
            holder.tvDateTime.setText(TimeUtil.getMonthDateHourMinute(item.getCommenttime() / 1000L));
            holder.mExpandTextView.setText(item.getComment());

            // Delete controls appear only on the current user's own comments. The else branch
            // hides them again because recycled rows keep their earlier visibility.
            boolean isMine = item.getUserId() == SPUtil.getInstance().getCustomerId();
            if (isMine) {
                holder.ivDelete.setVisibility(View.VISIBLE);
                holder.tvDelete.setVisibility(View.VISIBLE);
                holder.ivDelete.setOnClickListener(view -> {
                    hidePop();
                    // The callback captures the item rather than its position, so
                    // mList.remove(item) still finds it if positions have shifted while the
                    // request ran.
                    RequestUtil.getInstance().deleteComment((Activity) mContext, item.getCommentid(), mData.getBaseInfo().getType(), new RequestUtil.RequestCallback<Integer>() {
                        @Override
                        public void success(Integer result) {
                            // On success the deleted comment is removed from the list and the
                            // whole list is redrawn.
                            mList.remove(item);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void fail(int type, String msg) {
                            Toast.makeText(mContext, TextUtils.isEmpty(msg) ? mContext.getString(R.string.system_error) : msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                });
                // The text forwards to the icon, so both share one handler.
                holder.tvDelete.setOnClickListener(v -> holder.ivDelete.callOnClick());
            } else {
                holder.ivDelete.setVisibility(View.GONE);
                holder.tvDelete.setVisibility(View.GONE);
            }

            // Shows the total reply count when it is positive, and the plain "reply" label
            // otherwise.
            if (item.getCommentReplys() != null && item.getCommentReplys().getTotalnum() > 0) {
                holder.tvReply.setText(String.valueOf(item.getCommentReplys().getTotalnum()));
            } else {
                holder.tvReply.setText(R.string.reply);
            }
            holder.ivReply.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.showCommentReply(mData, item, mListener);
                }
            });
            holder.tvReply.setOnClickListener(view -> holder.ivReply.callOnClick());

            // The icon and colour follow isLike. The like count is a string, so an empty value or
            // "0" shows the "like" label instead.
            holder.ivLike.setImageDrawable(mContext.getResources().getDrawable(item.isLike() ? R.drawable.icon_thumbed : R.drawable.icon_thumb));
            holder.tvLike.setText(!TextUtils.isEmpty(item.getUpnum()) && !"0".equals(item.getUpnum()) ? item.getUpnum() : mContext.getString(R.string.like));
            holder.tvLike.setTextColor(mContext.getResources().getColor(item.isLike() ? R.color.color_FF8500 : R.color.color_858585));
            // Click handlers are set only for comments not yet liked. Liked rows clear them so a
            // recycled row keeps no old handler.
            if (!item.isLike()) {
                holder.ivLike.setOnClickListener(view -> {
                    hidePop();
                    // isLike is set to true before the request returns. A second tap while the
                    // request is pending therefore shows a toast and sends nothing.
                    if (item.isLike()) {
                        Toast.makeText(mContext, R.string.liked_already_fail_to_do_it_again, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        item.setLike(true);
                    }

                    RequestUtil.getInstance().likeComment((Activity) mContext,
                            item.getCommentid(),
                            mData.getBaseInfo().getType(),
                            new RequestUtil.RequestCallback<Integer>() {

                                @Override
                                public void success(Integer result) {
                                    // A positive result is formatted into the tv_common_top
                                    // message; zero or less shows the plain success toast.
                                    if (result > 0) {
                                        Toast.makeText(mContext, mContext.getResources().getString(R.string.tv_common_top, result), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(mContext, R.string.like_success, Toast.LENGTH_SHORT).show();
                                    }
                                    item.setLike(true);

                                    // A count that cannot be parsed counts as 0. For example, "12"
                                    // becomes "13", and "" becomes "1".
                                    int upCounts = 0;
                                    try {
                                        upCounts = Integer.parseInt(item.getUpnum());
                                    } catch (Exception e) {

                                    }
                                    upCounts++;
                                    item.setUpnum(upCounts + "");

                                    // Rebinding sees isLike as true, so it shows the liked icon
                                    // and colour and removes the click handlers.
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void fail(int type, String msg) {
                                    Toast.makeText(mContext, R.string.like_fail, Toast.LENGTH_SHORT).show();
                                    // Resetting the flag allows a retry. The view needs no redraw
                                    // because the icon was never changed.
                                    item.setLike(false);
                                }
                            });
                });
                holder.tvLike.setOnClickListener(v -> holder.ivLike.callOnClick());
            } else {
                holder.ivLike.setOnClickListener(null);
                holder.tvLike.setOnClickListener(null);
            }

            // Any exception while building the previews is printed, and the rest of this row's
            // preview setup is skipped.
            if (item.getCommentReplys() != null && item.getCommentReplys().getCommentlists() != null && item.getCommentReplys().getCommentlists().size() > 0) {
                try {
                    holder.llReply.setVisibility(View.VISIBLE);
                    List<CommentResult.Comment> comments = item.getCommentReplys().getCommentlists();
                    ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_999999));
                    // Text is "name:comment", and the span colours the name plus the colon. For
                    // "Ann:hi", the name length is 3, so characters 0 to 3 are coloured.
                    SpannableString span1 = new SpannableString(comments.get(0).getUsername() + ":" + comments.get(0).getComment());
                    span1.setSpan(span, 0, comments.get(0).getUsername().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvReplyFirst.setText(span1);
                    boolean isMine1 = comments.get(0).getUserId() == SPUtil.getInstance().getCustomerId();
                    if (isMine1) {
                        holder.tvReplyFirst.setOnLongClickListener(v -> {
                            // The position and index are captured at bind time. deleteReply checks
                            // them again when the popup is tapped, because the list may have
                            // changed by then.
                            deleteReply(holder.llReply, holder.tvReplyFirst, position, 0);
                            return true;
                        });
                    } else {
                        holder.tvReplyFirst.setOnLongClickListener(null);
                    }

                    // The second and third previews are hidden when absent, because recycled rows
                    // may still show them.
                    if (comments.size() > 1) {
                        holder.tvReplySecond.setVisibility(View.VISIBLE);
                        SpannableString span2 = new SpannableString(comments.get(1).getUsername() + ":" + comments.get(1).getComment());
                        span2.setSpan(span, 0, comments.get(1).getUsername().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tvReplySecond.setText(span2);
                        boolean isMine2 = comments.get(1).getUserId() == SPUtil.getInstance().getCustomerId();
                        if(isMine2){
                            holder.tvReplySecond.setOnLongClickListener(v -> {
                                deleteReply(holder.llReply, holder.tvReplySecond, position, 1);
                                return true;
                            });
                        } else {
                            holder.tvReplySecond.setOnLongClickListener(null);
                        }
                    } else {
                        holder.tvReplySecond.setVisibility(View.GONE);
                    }

                    if (comments.size() > 2) {
                        SpannableString span3 = new SpannableString(comments.get(2).getUsername() + ":" + comments.get(2).getComment());
                        span3.setSpan(span, 0, comments.get(2).getUsername().length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tvReplyThird.setVisibility(View.VISIBLE);
                        holder.tvReplyThird.setText(span3);
                        boolean isMine3 = comments.get(2).getUserId() == SPUtil.getInstance().getCustomerId();
                        if(isMine3){
                            holder.tvReplyThird.setOnLongClickListener(v -> {
                                deleteReply(holder.llReply, holder.tvReplyThird, position, 2);
                                return true;
                            });
                        } else {
                            holder.tvReplyThird.setOnLongClickListener(null);
                        }
                    } else {
                        holder.tvReplyThird.setVisibility(View.GONE);
                    }

                    // "View all" appears only when there are more replies than the three previews.
                    // A total of 5 shows the label filled with 5.
                    if (item.getCommentReplys().getTotalnum() > 3) {
                        holder.tvViewAllReplay.setVisibility(View.VISIBLE);
                        holder.tvViewAllReplay.setText(mContext.getString(R.string.view_all_counts, item.getCommentReplys().getTotalnum()));
                        holder.tvViewAllReplay.setOnClickListener(v -> {
                            hidePop();
                            if (mListener != null) {
                                mListener.showCommentReplies(mData, item, mListener);
                            }
                        });
                    } else {
                        holder.tvViewAllReplay.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.llReply.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes any open popup and replaces the popup's click handler with one for this reply, so
     * only the most recently long-pressed reply can be deleted. It then shows the popup near the
     * anchor.
     */
    private void deleteReply(ViewGroup llReply, View anchor, int position, int index) {
        mPopupDelete.dismiss();
        mPopupDelete.getContentView().setOnClickListener(view -> {
            mPopupDelete.dismiss();
            // If the comment or reply at these indexes no longer exists, the tap only closes the
            // popup.
            if (mData != null && mData.getBaseInfo() != null && position < mList.size()
                    && mList.get(position).getCommentReplys() != null
                    && mList.get(position).getCommentReplys().getCommentlists() != null
                    && index < mList.get(position).getCommentReplys().getCommentlists().size()
            ) {
                RequestUtil.getInstance().deleteReply((Activity) mContext,
                        mList.get(position).getCommentReplys().getCommentlists().get(index).getCommentid(),
                        mData.getBaseInfo().getType(),
                        new RequestUtil.RequestCallback<Integer>() {

                            @Override
                            public void success(Integer result) {
                                // Nothing is changed locally; the listener reloads the comments.
                                // With no listener, the deleted reply stays on screen.
                                if (mListener != null) {
                                    mListener.refreshComments();
                                }
                            }

                            @Override
                            public void fail(int type, String msg) {
                                Toast.makeText(mContext, TextUtils.isEmpty(msg) ? mContext.getString(R.string.system_error) : msg, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        // The popup's top-left corner goes at the anchor's horizontal centre, one anchor height
        // above its top. An anchor at (100, 800) sized 200×40 gives (200, 760).
        int[] locations = new int[2];
        anchor.getLocationOnScreen(locations);
        int x = locations[0] + (anchor.getWidth() / 2);
        int y = locations[1] - anchor.getHeight();
        mPopupDelete.showAtLocation(llReply, Gravity.NO_GRAVITY, x, y);

    }


    @Override
    public int getItemCount() {
        // An empty list still reports one item, which is the placeholder row.
        return mList.size() > 0 ? mList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only an index past the end of the list gets type 0. With an empty list, that is position
        // 0.
        return position < mList.size() ? 1 : 0;
    }

    /**
     * Looks up each view once per inflated row. For the placeholder layout, any id it lacks leaves
     * the field null, and only type-1 rows read these fields.
     */
    class CommentAllViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivUser;
        private TextView tvUser;
        private TextView tvDateTime;
        private ExpandableTextView mExpandTextView;
        private TextView tvLike;
        private ImageView ivLike;
        private TextView tvReply;
        private ImageView ivReply;
        private TextView tvDelete;
        private ImageView ivDelete;
        private LinearLayout llReply;
        private TextView tvReplyFirst;
        private TextView tvReplySecond;
        private TextView tvReplyThird;
        private TextView tvViewAllReplay;


        CommentAllViewHolder(View itemView) {
            super(itemView);
            ivUser = itemView.findViewById(R.id.iv_user);
            tvUser = itemView.findViewById(R.id.tv_user);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            mExpandTextView = itemView.findViewById(R.id.expand_text_view);
            tvLike = itemView.findViewById(R.id.tv_like);
            ivLike = itemView.findViewById(R.id.iv_like);
            tvReply = itemView.findViewById(R.id.tv_reply);
            ivReply = itemView.findViewById(R.id.iv_reply);
            tvDelete = itemView.findViewById(R.id.tv_delete);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            llReply = itemView.findViewById(R.id.ll_reply);
            tvReplyFirst = itemView.findViewById(R.id.tv_reply_first);
            tvReplySecond = itemView.findViewById(R.id.tv_reply_second);
            tvReplyThird = itemView.findViewById(R.id.tv_reply_third);
            tvViewAllReplay = itemView.findViewById(R.id.tv_view_all_replay);
        }
    }
}
