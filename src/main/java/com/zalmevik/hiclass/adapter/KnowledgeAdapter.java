/*
 * Binds a course's knowledge items to RecyclerView rows. Each row shows a rounded cover, a title,
 * the score and learner count, a new-item mark, a media icon for resource types 1 and 2, and a
 * price or access label chosen by rights type. Clicks and long clicks go to one listener. That
 * listener receives the item read from the list at the holder's layout position when the tap
 * happens. Every bind also reports a page refresh to PagePerformanceReporter.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.List;

public class KnowledgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CourseDetailModel.CourseInfo> mDatas;
    private LayoutInflater mInflater;
    /**
     * Holds only the item from the most recent bind. The click handlers do not use it; they look
     * the item up again by position.
     */
    private CourseDetailModel.CourseInfo mItemData;
    private Context mContext;

    public KnowledgeAdapter(Context context, List<CourseDetailModel.CourseInfo> datas) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_knowledge_course_layout, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        mItemData = mDatas.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // A new transformation and option set are built on every bind. skipMemoryCache makes each
        // cover load bypass Glide's in-memory cache.
        FilletTransformation filletTransformation = new FilletTransformation(4);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.shape_placeholder_bg).skipMemoryCache(true).transform(
                filletTransformation).error(R.drawable.shape_placeholder_bg);
        // A null entry leaves the holder's views and listeners as they were, but the refresh
        // report at the end still runs.
        if (mItemData != null) {
            // Only 0 hides the mark; any other value shows it.
            if (mItemData.getIsNew() == 0) {
                itemViewHolder.tvRankMark.setVisibility(View.GONE);
            } else {
                itemViewHolder.tvRankMark.setVisibility(View.VISIBLE);
            }

            // resource types 1 and 2 are video and audio
            if (mItemData.getResourceType() == 1 || mItemData.getResourceType() == 2) {
                itemViewHolder.ivIconVideo.setVisibility(View.VISIBLE);
                itemViewHolder.ivIconCover.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.ivIconVideo.setVisibility(View.GONE);
                itemViewHolder.ivIconCover.setVisibility(View.GONE);
            }
            itemViewHolder.tvTitle.setText(mItemData.getCourseKLDName());
            // The format receives the score's String.valueOf text and the learner count with three
            // leading spaces, so 120 learners are passed as "   120".
            itemViewHolder.tvSecondTitle.setText(mContext.getString(R.string.score_learners_num, String.valueOf(mItemData.getScore()) , "   " + mItemData.getLearnersNum()));

            // The price is stored in hundredths, so 1990 is passed to price_f as 19.9. A rights
            // type that matches no branch hides the label.
            if (mItemData.getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                itemViewHolder.tvPrice.setVisibility(View.VISIBLE);
                itemViewHolder.tvPrice.setText(mContext.getResources().getString(R.string.price_f, mItemData.getPrice() / 100.0));
                itemViewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_FA6400));
            } else if (mItemData.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_PURCHASED) {
                itemViewHolder.tvPrice.setVisibility(View.VISIBLE);
                itemViewHolder.tvPrice.setText(R.string.purchased);
                itemViewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else if(mItemData.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_FREE || mItemData.getRightType() == RightsUtil.RightType.RIGHT_DEPT_OPEN){
                itemViewHolder.tvPrice.setVisibility(View.VISIBLE);
                itemViewHolder.tvPrice.setText(R.string.free);
                itemViewHolder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                itemViewHolder.tvPrice.setVisibility(View.GONE);
            }

            // The cover is requested only for an Activity context that is not finishing; with any
            // other context no load starts.
            if (mContext instanceof Activity) {
                if (!((Activity) mContext).isFinishing()) {
                    Glide.with(mContext).load(mItemData.getCoverPic()).apply(options).into(itemViewHolder.ivIcon);
                }
            }

            // Listeners are attached only if one was registered before this bind. Registering
            // later affects only rows bound afterwards.
            if (mOnItemClikListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at tap time rather than captured at bind time, so
                        // the item matches the row's current place after insertions or removals.
                        int pos = holder.getLayoutPosition();
                        mOnItemClikListener.onItemClik(holder.itemView, mDatas.get(pos));
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClikListener.onItemLongClik(holder.itemView, mDatas.get(pos));
                        // Returning true consumes the long press, so the same touch is not also
                        // delivered as a click.
                        return true;
                    }
                });
            }
        }
        // Runs on every bind, null items included, so scrolling produces one report for each row
        // bound.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_PAGE_REFRESH);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private OnItemClikListener mOnItemClikListener;

    public void setItemClikListener(OnItemClikListener l) {
        this.mOnItemClikListener = l;
    }

    public interface OnItemClikListener {
        void onItemClik(View v, CourseDetailModel.CourseInfo courseInfo);

        void onItemLongClik(View v, CourseDetailModel.CourseInfo courseInfo);
    }

    /**
     * Caches the row's views once at creation, so onBindViewHolder never calls findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSecondTitle;
        private ImageView ivIcon;
        private TextView tvRankMark;
        private TextView tvPrice;
        private ImageView ivIconVideo;
        private ImageView ivIconCover;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvSecondTitle = (TextView) itemView.findViewById(R.id.tv_second_title);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
            tvRankMark = itemView.findViewById(R.id.tv_rank_mark);
            ivIconVideo = itemView.findViewById(R.id.iv_icon_video);
            ivIconCover = itemView.findViewById(R.id.iv_icon_cover);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }
}
