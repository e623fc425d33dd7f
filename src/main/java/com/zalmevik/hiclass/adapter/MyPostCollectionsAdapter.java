/*
 * Drives a RecyclerView of collected community posts, where the data list mixes String entries
 * shown as group headers with PostCollectionsResult.Favorite entries shown as swipeable post rows.
 * getItemViewType picks the row kind from the loading flag, the list contents and the position,
 * with one extra trailing position used as a footer, and onCreateViewHolder and onBindViewHolder
 * follow that choice. Each Favorite's checked flag is the shared selection state: the checkbox
 * writes it, initCheck and isAllChecked scan it, and the check listener is told after every
 * change. Callers set the edit mode with isListEdit and end the loading state with finishLoading,
 * which rebinds every row.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.PostCollectionsResult;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.utils.SwipeLayoutManager;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;
import com.zalmevik.hiclass.view.SwipeLayout;

import java.util.List;

public class MyPostCollectionsAdapter extends RecyclerView.Adapter<MyPostCollectionsAdapter.CollectionViewHolder> {
    /**
     * Negative and zero values mark placeholder rows and positive values mark data rows;
     * onCreateViewHolder maps any type it does not list, including the footer, to the footer
     * margin layout.
     */
    private static final int VIEW_TYPE_LOADING = -2;
    private static final int VIEW_TYPE_FOOTER = -1;
    private static final int VIEW_TYPE_NO_DATA = 0;
    private static final int ITEM_POST = 1;
    private static final int ITEM_GROUP = 2;
    /**
     * Flag value that getEnablePerfect must equal for the red title tag to show; RECOMMEND plays
     * the same role for getEnableExpertsRecommend.
     */
    private static final int PERFECT = 1;
    private static final int RECOMMEND = 1;
    private Context mContext;
    private List<Object> mDataList;
    private DeleteSwipeListener mDeleteListener;
    private CheckClickListener mListener;
    private boolean mIsEdit;
    /**
     * Starts true, so every position renders as a loading view until finishLoading is called,
     * whatever the list holds.
     */
    private boolean mLoading = true;

    /**
     * The list is kept by reference, so callers that change it must notify the adapter; the
     * constructor also clears the checked flag of every Favorite already in it.
     */
    public MyPostCollectionsAdapter(Context context, List<Object> list) {
        this.mContext = context;
        this.mDataList = list;
        initCheck(false);
    }

    @NonNull
    @Override
    public CollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the constructor was given none, since binding
        // later needs it for Glide and resources.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layout;
        switch (viewType) {
            case ITEM_POST:
                layout = R.layout.item_swipe_community_post_collections;
                break;
            case ITEM_GROUP:
                layout = R.layout.item_collection_title;
                break;
            case VIEW_TYPE_NO_DATA:
                layout = R.layout.item_no_data;
                break;
            case VIEW_TYPE_LOADING:
                layout = R.layout.item_loading_view;
                break;
            default:
                layout = R.layout.item_footer_margin;
        }
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        return new CollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionViewHolder holder, final int position) {
        // Placeholder types return before any lookup in mDataList, which matters because the
        // footer position equals the list size.
        int type = getItemViewType(position);
        if (type == VIEW_TYPE_FOOTER || type == VIEW_TYPE_LOADING) {
            return;
        }

        if (type == VIEW_TYPE_NO_DATA) {
            holder.ivNone.setImageResource(R.drawable.ic_no_collection);
            holder.tvNone.setText(R.string.no_collection);
            return;
        }

        final Object object = mDataList.get(position);
        // String entries are group headers bound to the item_collection_title layout, whose name
        // text view receives the string.
        if (object instanceof String) {
            holder.mTvName.setText((String) object);
            return;
        }

        if (object instanceof PostCollectionsResult.Favorite) {
            final PostCollectionsResult.Favorite favorite = (PostCollectionsResult.Favorite) object;
            holder.mTvName.setText(favorite.getCustomerName());
            holder.mTvDept.setText(favorite.getCustomerDept());
            //头像不为空使用头像，否则用默认头像
            Glide.with(mContext).load(favorite.getCustomerHeadImage())
                    .transform(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                    .placeholder(R.drawable.shape_placeholder_bg)
                    .error(ImageUtil.getNameDefaultHead(favorite.getCustomerName()))
                    .into(holder.mIvPortrait);
            holder.mTvDate.setText(favorite.getCreateTime());
            //标题前的推荐文字内容
            String perfectStr = "";
            String recommendStr = "";
            if (favorite.getEnablePerfect() == PERFECT) {
                perfectStr = mContext.getString(R.string.perfect);
            }
            if (favorite.getEnableExpertsRecommend() == RECOMMEND) {
                recommendStr = mContext.getString(R.string.expert_recommend);
            }
            // The tags are inserted in reverse so they end up as perfect, then recommend, then
            // title; with a 2-char perfect tag and a 4-char recommend tag the spans cover 0–2 and
            // 2–6, and index starts the recommend span at 0 when the perfect tag is absent.
            SpannableStringBuilder spannableString = new SpannableStringBuilder(favorite.getPostTitle());
            spannableString.insert(0, recommendStr);
            spannableString.insert(0, perfectStr);
            int index = 0;
            if (!TextUtils.isEmpty(perfectStr)) {
                RoundBackgroundColorSpan perfectSpan = new RoundBackgroundColorSpan(mContext.getResources().getColor(R.color.color_EE4D4B),
                        mContext.getResources().getColor(R.color.color_EE4D4B),
                        mContext.getResources().getColor(R.color.white),
                        mContext.getResources().getDimension(R.dimen.webdemen_13));
                spannableString.setSpan(perfectSpan, index, index + perfectStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                index += perfectStr.length();
            }
            if (!TextUtils.isEmpty(recommendStr)) {
                RoundBackgroundColorSpan recommendSpan = new RoundBackgroundColorSpan(mContext.getResources().getColor(R.color.color_3994FF),
                        mContext.getResources().getColor(R.color.color_3994FF),
                        mContext.getResources().getColor(R.color.white),
                        mContext.getResources().getDimension(R.dimen.webdemen_13));
                spannableString.setSpan(recommendSpan, index, index + recommendStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            holder.mTvPostTitle.setText(spannableString);
            holder.mTvPostContent.setText(favorite.getPostSummary());
            // The cover is shown only when both the cover URL and the summary are non-empty;
            // otherwise GONE removes it from the layout.
            if (!TextUtils.isEmpty(favorite.getPostCoverImage()) && !TextUtils.isEmpty(favorite.getPostSummary())) {
                holder.mIvPostCover.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(favorite.getPostCoverImage())
                        .transform(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                        .into(holder.mIvPostCover);
            } else {
                holder.mIvPostCover.setVisibility(View.GONE);
            }

            holder.mTvCount.setText(mContext.getResources().getString(R.string.post_count_d_d_d, favorite.getViewCount(), favorite.getPraiseCount(), favorite.getCommentCount()));

            holder.mSwipeLayout.setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    // In edit mode a tap toggles the checkbox, which runs the checked-change
                    // listener below and so updates the favorite and notifies mListener; outside
                    // edit mode it opens the post.
                    if (mIsEdit) {
                        holder.mCourseChoice.setChecked(!favorite.getChecked());
                    } else {
                        KnowledgeUtil.jumpToPostDetail(mContext, favorite.getPostId());
                    }
                }
            });
            // Closes the open swiped row through the shared manager before reporting the position
            // captured when this row was bound.
            holder.mSwipeLayout.getDeleteView().setOnClickListener(v -> {
                SwipeLayoutManager.getInstance().quickClose();
                if (mDeleteListener != null) {
                    mDeleteListener.onDeleteChanged(position);
                }
            });

            // Attached before setChecked below so that restoring a recycled checkbox's state
            // writes to this row's favorite rather than the one previously bound; that restore can
            // still fire onCheckChanged and onAllChecked.
            holder.mCourseChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    favorite.setChecked(isChecked);
                    if (mListener != null) {
                        mListener.onCheckChanged();
                        mListener.onAllChecked(isAllChecked());
                    }
                }
            });
            holder.mCourseChoice.setChecked(favorite.getChecked());
            // Edit mode sets the swipe layout's delete width to zero and shows the checkbox;
            // otherwise the width comes from a dimension resource and the checkbox is hidden.
            if (mIsEdit) {
                holder.mSwipeLayout.mDeleteViewWidth = 0;
                holder.mCourseChoice.setVisibility(View.VISIBLE);
            } else {
                holder.mSwipeLayout.mDeleteViewWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_66);
                holder.mCourseChoice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is always counted: with 3 entries the count is 4 and position 3 is the
        // footer, while a null or empty list gives a single no-data slot, or a loading slot while
        // mLoading is set.
        if (mDataList == null || mDataList.isEmpty()) {
            return 1;
        }
        return mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Loading outranks everything, then an empty list, then the trailing footer slot, then the
        // entry's class.
        if (mLoading) {
            return VIEW_TYPE_LOADING;
        }
        if (mDataList == null || mDataList.isEmpty()) {
            return VIEW_TYPE_NO_DATA;
        }

        if (position >= mDataList.size()) {
            return VIEW_TYPE_FOOTER;
        }
        if (mDataList.get(position) instanceof String) {
            return ITEM_GROUP;
        }
        return ITEM_POST;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    /**
     * Sets the same flag on every Favorite and skips header strings; it does not notify the
     * adapter, so visible checkboxes change only after a refresh.
     */
    public void initCheck(boolean isCheck) {
        for (int i = 0; i < mDataList.size(); i++) {
            Object o = mDataList.get(i);
            if (o instanceof PostCollectionsResult.Favorite) {
                PostCollectionsResult.Favorite favorite = (PostCollectionsResult.Favorite) o;
                favorite.setChecked(isCheck);
            }
        }
    }

    /**
     * Returns true when no unchecked Favorite is found, including when the list holds no Favorite
     * at all.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < mDataList.size(); i++) {
            Object o = mDataList.get(i);
            if (o instanceof PostCollectionsResult.Favorite) {
                PostCollectionsResult.Favorite favorite = (PostCollectionsResult.Favorite) o;
                if (!favorite.getChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only stores the flag; rows already bound keep their old mode until they are bound again.
     */
    public void isListEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    public void setDeleteListener(DeleteSwipeListener listener) {
        this.mDeleteListener = listener;
    }

    public void setCheckListener(CheckClickListener listener) {
        this.mListener = listener;
    }

    public interface DeleteSwipeListener {
        void onDeleteChanged(int position);
    }

    /**
     * onCheckChanged fires on every checkbox change, followed by onAllChecked with the result of
     * isAllChecked.
     */
    public interface CheckClickListener {
        void onCheckChanged();

        void onAllChecked(boolean b);
    }

    /**
     * Shared by every view type; findViewById returns null for ids missing from the inflated
     * layout, so only the fields that match the bound type are used.
     */
    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView mTvName;
        CheckBox mCourseChoice;
        SwipeLayout mSwipeLayout;
        ImageView mIvPortrait;
        TextView mTvDept;
        TextView mTvDate;
        TextView mTvPostTitle;
        TextView mTvPostContent;
        ImageView mIvPostCover;
        TextView mTvCount;
        ImageView ivNone;
        TextView tvNone;

        public CollectionViewHolder(View itemView) {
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
            mSwipeLayout = itemView.findViewById(R.id.sl_delete_item);
            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
        }
    }
}
