/*
 * Shows community discussion posts in a RecyclerView that always has one extra trailing row. That
 * row is a footer margin after the posts, or the only row while loading or when nothing is found.
 * getItemViewType picks each row kind from the mLoading flag and the list contents.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only post cards and
 * the empty row. The list starts in the loading state until finishLoading clears the flag and
 * rebinds everything. Keywords from setKeyWords are highlighted in titles and summaries on the
 * next bind, since setting them does not refresh the list.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CommunityPostModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.util.StringUtil;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.List;

/**
 * @desc 讨论区帖子
 */

public class PostListAdapter extends RecyclerView.Adapter<PostListAdapter.PostViewHolder> {

    private static final String TAG = PostListAdapter.class.getSimpleName();
    /**
     * Holds the caller's list reference rather than a copy, so the caller's later changes show
     * after a notify call. A null list gives a single empty-result row.
     */
    private List<CommunityPostModel> mPostList;
    private Context mContext;
    /**
     * Both flags are compared against 1, the value the model returns when a post is marked perfect
     * or expert-recommended.
     */
    private static final int PERFECT = 1;
    private static final int RECOMMEND = 1;

    //是否加载中
    private boolean mLoading = true;

    /**
     * May be null. It is passed unchanged to StringUtil.highlight for both the title and the
     * summary.
     */
    private String mKeyWords;

    public PostListAdapter(List<CommunityPostModel> postList) {
        mPostList = postList;
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The context of the first parent seen is kept and reused during binding for strings,
        // resources, Glide and navigation.
        if(mContext == null) {
            mContext = parent.getContext();
        }
        int layoutId;
        // Type values come from getItemViewType: -2 loading, 1 post, 0 empty result, and anything
        // else (the -1 trailing row) the footer margin.
        switch (viewType) {
            case -2:
                layoutId = R.layout.item_loading_view;
                break;
            case 1:
                layoutId = R.layout.item_community_post;
                break;
            case 0:
                layoutId = R.layout.item_no_data;
                break;
            default:
                layoutId = R.layout.item_footer_margin;
                break;
        }
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(layoutId, parent, false);
        return new PostViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Loading and footer rows have static layouts, so there is nothing to bind.
        if(type == -1 || type == -2) {
            return;
        }
        if(type == 0){
            holder.ivNone.setImageResource(R.drawable.ic_no_data);
            holder.tvNone.setText(R.string.no_search_result);
            return;
        }

        // Only type 1 reaches this point, and getItemViewType returns 1 only when position is
        // below the list size.
        CommunityPostModel postModel = mPostList.get(position);
        holder.mTvName.setText(postModel.getCreateUsername());
        holder.mTvDept.setText(postModel.getCreateUserDept());
        String imgUrl = postModel.getCreateUserHeadImage();
        // If the portrait fails to load, ImageUtil supplies a default head based on the user's
        // name.
        Glide.with(mContext).load(imgUrl)
            .transform(new CenterCrop(),new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
            .placeholder(R.drawable.shape_placeholder_bg)
            .error(ImageUtil.getNameDefaultHead(postModel.getCreateUsername()))
            .into(holder.mIvPortrait);
        holder.mTvDate.setText(postModel.getCreateTime());

        String perfect = "";
        String  recommend = "";
        if(postModel.getEnablePerfect() ==  PERFECT) {
            perfect = mContext.getString(R.string.perfect);
        }
        if(postModel.getEnableExpertsRecommend() == RECOMMEND) {
            recommend = mContext.getString(R.string.expert_recommend);
        }
        // Keywords are highlighted first, then the badges are inserted at index 0, recommend
        // before perfect. The final order is perfect, recommend, title: with badge texts "P" and
        // "R", the result reads "PR" followed by the title. Inserting at the front shifts the
        // existing highlight spans along, so they stay on the keywords.
        SpannableStringBuilder title = StringUtil.highlight(mContext,postModel.getPostTitle(),mKeyWords, R.color.color_FF4B4B);
        title.insert(0,recommend);
        title.insert(0,perfect);

        // startPosition marks where the next badge begins. For example, with a 2-character perfect
        // badge and a 4-character recommend badge, perfect spans 0–2 and recommend spans 2–6. A
        // missing badge adds no length.
        int startPosition = 0;
        if(!TextUtils.isEmpty(perfect)) {
            title.setSpan(
                new RoundBackgroundColorSpan(mContext.getResources().getColor(R.color.color_EE4D4B),
                    mContext.getResources().getColor(R.color.color_EE4D4B),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_13)),
                startPosition, startPosition + perfect.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            startPosition += perfect.length();
        }
        if(!TextUtils.isEmpty(recommend)) {
            title.setSpan(
                new RoundBackgroundColorSpan(mContext.getResources().getColor(R.color.color_3994FF),
                    mContext.getResources().getColor(R.color.color_3994FF),
                    mContext.getResources().getColor(R.color.white),
                    mContext.getResources().getDimension(R.dimen.webdemen_13)),
                startPosition, startPosition + recommend.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        holder.mTvPostTitle.setText(title);
        holder.mTvPostContent.setText(StringUtil.highlight(mContext,postModel.getPostSummary(),mKeyWords,R.color.color_FF4B4B));
        // The cover shows only when both the cover URL and the summary are non-empty. Otherwise
        // the cover is set to GONE, which also hides a cover left visible on a recycled holder.
        if(!TextUtils.isEmpty(postModel.getPostCoverImage()) && !TextUtils.isEmpty(postModel.getPostSummary())) {
            holder.mIvPostCover.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(postModel.getPostCoverImage())
                .transform(new CenterCrop(),new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                .into(holder.mIvPostCover);
        } else {
            holder.mIvPostCover.setVisibility(View.GONE);
        }

        // View, praise and comment counts fill the three placeholders of post_count_d_d_d in that
        // order.
        holder.mTvCount.setText(
            mContext.getResources().getString(R.string.post_count_d_d_d,
                postModel.getViewCount(),postModel.getPraiseCount(),postModel.getCommentCount()));
        // The listener is replaced on every bind, so a recycled row opens the post it currently
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KnowledgeUtil.jumpToPostDetail(mContext, postModel.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The +1 is the trailing row. For example, 3 posts give 4 rows: positions 0–2 are posts
        // and position 3 is the margin.
        if(mPostList != null) {
            return mPostList.size() + 1;
        }
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // While loading, every position reports -2, the trailing one included, so the whole list
        // shows the loading layout.
        if(mLoading) {
            return -2;
        }
        if(mPostList == null || mPostList.isEmpty()) {
            return 0;
        }
        return position >= mPostList.size() ? -1 : 1;
    }

    /**
     * notifyDataSetChanged is needed because every row's type changes when loading ends.
     */
    public void finishLoading() {
        this.mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * All four layouts share one holder. findViewById returns null for views that are absent from
     * the inflated layout, so only the fields of the matching layout are usable.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        CheckBox mCourseChoice;
        ImageView mIvPortrait;
        TextView mTvDept;
        TextView mTvDate;
        TextView mTvPostTitle;
        TextView mTvPostContent;
        ImageView mIvPostCover;
        TextView mTvCount;

        ImageView ivNone;
        TextView tvNone;

        public PostViewHolder(View itemView) {
            super(itemView);
            mTvName = itemView.findViewById(R.id.tv_name);
            mCourseChoice = itemView.findViewById(R.id.cb_check);
            mIvPortrait = itemView.findViewById(R.id.iv_portrait);
            mTvDept = itemView.findViewById(R.id.tv_deptName);
            mTvDate = itemView.findViewById(R.id.tv_date);
            mTvPostTitle = itemView.findViewById(R.id.tv_post_title);
            mTvPostContent = itemView.findViewById(R.id.tv_post_content);
            mIvPostCover = itemView.findViewById(R.id.iv_post_cover);
            mTvCount = itemView.findViewById(R.id.tv_count);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
        }
    }

    public void setKeyWords(String keyWords){
        this.mKeyWords = keyWords;
    }
}
