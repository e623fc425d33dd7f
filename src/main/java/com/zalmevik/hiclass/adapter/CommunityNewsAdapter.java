/*
 * Lists community notifications in three states: a loading layout until finishLoading is called, a
 * single empty-state row when there are no messages, and otherwise one row per message followed by
 * a footer row. Each message holds a JSON content string that GsonUtil parses into
 * CommunityMsgContent. The message code picks the title text and decides whether the comment and
 * reply lines are shown. Tapping a row marks an unread message as read through the hosting
 * CommunityNewsActivity, then opens the message's jump URL through StartAppUtil.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CommunityNewsActivity;
import com.zalmevik.hiclass.model.CommunityMsgContent;
import com.zalmevik.hiclass.model.Msg;
import com.zalmevik.hiclass.model.MsgModel;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.bradalor.cloud.sdk.utils.StartAppUtil;

/**
 * 社区消息列表适配器
 */
public class CommunityNewsAdapter extends RecyclerView.Adapter<CommunityNewsAdapter.CommunityViewHolder> {
    /**
     * May be null; the count and type methods treat null, like a missing or empty list, as having
     * no messages.
     */
    private final MsgModel.Data msgModel;
    private Context mContext;
    /**
     * Starts true, so every row uses the loading layout until finishLoading clears it and redraws.
     */
    private boolean mLoading = true;

    //消息状态
    private static final int NEWS_STATUS_NOT_READ = 0;
    private static final int NEWS_STATUS_READ = 1;

    /**
     * Compared with each message's code in onBindViewHolder; any other code leaves the title
     * empty.
     */
    private static final String POST_COMMENTED = "postIsCommented";
    private static final String COMMENT_REPLIED = "commentIsReplied";
    private static final String POST_UPVOTE = "postIsUpvoted";
    private static final String GOT_POINTS = "gotPoints";
    private static final String ANSWER_PERFECT = "answerIsPerfect";


    public CommunityNewsAdapter(MsgModel.Data msgModel) {
        this.msgModel = msgModel;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CommunityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        @LayoutRes int itemLayout;
        switch (viewType) {
            // View types -2, 0 and 1 have their own layouts; -1 and any other value fall to the
            // footer spacer.
            case -2: //mLoading
                itemLayout = R.layout.item_loading_view;
                break;
            case 0: //空
                itemLayout = R.layout.item_no_data;
                break;
            case 1: //list
                itemLayout = R.layout.item_community_news;
                break;
            default:
                itemLayout = R.layout.item_footer_margin;
                break;
        }
        return new CommunityViewHolder(LayoutInflater.from(mContext).inflate(itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CommunityViewHolder communityViewHolder, int position) {
        int type = getItemViewType(position);
        // Loading and footer rows carry no data to bind.
        if (type == -1 || type == -2) {
            return;
        }
        if (type == 0) {
            communityViewHolder.ivNone.setImageResource(R.drawable.ic_no_comment);
            communityViewHolder.tvNone.setText(R.string.no_community_msg);
            return;
        }
        final Msg msg = msgModel.getMessageList().get(position);
        String msgCode = msg.getCode();
        // Cleared before the early returns below, so a recycled row with empty or unparsable
        // content keeps no listener or text from its last message.
        communityViewHolder.itemView.setOnClickListener(null);
        communityViewHolder.tvMsgTitle.setText("");
        communityViewHolder.tvPostTitle.setText("");
        communityViewHolder.tvDate.setText("");
        communityViewHolder.tvComment.setVisibility(View.GONE);
        communityViewHolder.tvReply.setVisibility(View.GONE);
        // Content Null
        if (TextUtils.isEmpty(msg.getContent()) || TextUtils.isEmpty(msgCode)){
            return;
        }

        final CommunityMsgContent communityContent =
                GsonUtil.getInstance().toObject(msg.getContent(), CommunityMsgContent.class);
        // Content that does not parse into an object leaves the row blank after the reset above.
        if (communityContent == null) return;

        String lightStr = "";

        final String creatorName = communityContent.getCreatorName();
        final FilletTransformation filletTransformation = new FilletTransformation(4);
        RequestOptions filletRequestOptions;
        filletRequestOptions = new RequestOptions()
                .placeholder(R.drawable.shape_placeholder_bg)
                .error(R.drawable.shape_placeholder_bg)
                .skipMemoryCache(true);
        filletRequestOptions.transform(filletTransformation);
        // With a creator name, a failed avatar load shows the name-based default head instead of
        // the plain placeholder.
        if (!TextUtils.isEmpty(creatorName)) {
            filletRequestOptions.error(ImageUtil.getNameDefaultHead(creatorName));
        }
        Glide.with(mContext).load(communityContent.getCreatorAvatar())
                .apply(filletRequestOptions)
                .into(communityViewHolder.ivPortrait);

        switch (msgCode) {
            case POST_COMMENTED:
                lightStr = mContext.getResources().getString(R.string.be_commented_s, creatorName);
                communityViewHolder.tvComment.setVisibility(View.VISIBLE);
                communityViewHolder.tvComment.setText(communityContent.getContent());
                break;
            case COMMENT_REPLIED:
                lightStr = mContext.getResources().getString(R.string.be_replied_s, creatorName);
                communityViewHolder.tvComment.setVisibility(View.VISIBLE);
                communityViewHolder.tvComment.setText(communityContent.getContent());
                communityViewHolder.tvReply.setVisibility(View.VISIBLE);
                // The reply line puts the current customer's name from SPUtil in front of the
                // referred content.
                communityViewHolder.tvReply.setText(SPUtil.getInstance().getCustomerName() + "：" + communityContent.getReferredContent());
                break;
            case POST_UPVOTE:
                lightStr = mContext.getResources().getString(R.string.post_upvote, creatorName);
                break;
            case GOT_POINTS:
                // Unlike the other codes, points messages pass the content itself into the title
                // string.
                lightStr = mContext.getResources().getString(R.string.got_points_s, creatorName, communityContent.getContent());
                break;
            case ANSWER_PERFECT:
                lightStr = mContext.getResources().getString(R.string.reply_perfect, creatorName);
                break;
            default:
                break;
        }

        communityViewHolder.tvMsgTitle.setText(lightStr);
        // Messages from today show only the hour and minute; older ones show the full date.
        if (TimeUtil.isToday(communityContent.getCreateTime())) {
            communityViewHolder.tvDate.setText(TimeUtil.getHourMinute(communityContent.getCreateTime()));
        } else {
            communityViewHolder.tvDate.setText(TimeUtil.getYearMonthDateHourMinute(communityContent.getCreateTime()));
        }
        // Status 0 shows the unread mark and 1 hides it; any other status leaves the visibility
        // from the row's last binding.
        if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
            communityViewHolder.ivStatus.setVisibility(View.VISIBLE);
        } else if (msg.getStatus() == NEWS_STATUS_READ) {
            communityViewHolder.ivStatus.setVisibility(View.GONE);
        }

        communityViewHolder.tvPostTitle.setText(communityContent.getThreadTitle());

        /**
         * 点击事件
         */
        communityViewHolder.itemView.setOnClickListener(v -> {
            // 跳转到详情
            if (msg.getStatus() == NEWS_STATUS_NOT_READ) {
                // The cast needs the context to be a CommunityNewsActivity; the status check reads
                // the msg captured at bind time.
                if (mContext != null) {
                    ((CommunityNewsActivity) mContext).setMessageStatus(NEWS_STATUS_READ, msg);
                }
            }
            // An empty jump URL still marks the message read but opens nothing; a non-empty one is
            // converted by JumpUrlToPNameUtil first.
            if (!TextUtils.isEmpty(msg.getJumpUrl())) {
                StartAppUtil.startApp(mContext, JumpUrlToPNameUtil.jumpUrlToStr(mContext,msg.getJumpUrl()));
            }
        });
    }


    @Override
    public int getItemCount() {
        // One extra row for the footer or the empty state: three messages give four rows (0–2
        // messages, 3 footer), and no messages give one row.
        if (msgModel != null && msgModel.getMessageList() != null) {
            return msgModel.getMessageList().size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, every row counted above reports -2, so a list that is already filled
        // shows one loading row per message plus one.
        if (mLoading) {
            return -2;
        }
        if (msgModel == null || msgModel.getMessageList() == null || msgModel.getMessageList().isEmpty()) {
            return 0;
        }
        return position >= msgModel.getMessageList().size() ? -1 : 1;
    }

    /**
     * Holds the views of every layout; ids absent from the inflated layout come back null, so each
     * row type reads only its own.
     */
    public static class CommunityViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivNone;
        private final TextView tvNone;

        private final TextView tvPostTitle;
        private final TextView tvMsgTitle;
        private final TextView tvDate;
        private final TextView tvComment;
        private final TextView tvReply;
        private final ImageView ivStatus;
        private final ImageView ivPortrait;

        public CommunityViewHolder(@NonNull View itemView) {
            super(itemView);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);

            tvPostTitle = itemView.findViewById(R.id.post_title);
            tvMsgTitle = itemView.findViewById(R.id.tv_msg_title);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvComment = itemView.findViewById(R.id.tv_comment);
            tvReply = itemView.findViewById(R.id.tv_reply);

            ivStatus = itemView.findViewById(R.id.news_status);
            ivPortrait = itemView.findViewById(R.id.iv_portrait);
        }
    }
}
