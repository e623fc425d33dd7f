package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.CourseListModel;
import com.zalmevik.hiclass.util.GsonUtil;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.List;

/**
 * Binds home category courses into a RecyclerView. Each row's content comes from the CourseInfo
 * returned by getCourseKLD().
 */
public class HomeCatagoryListAdapter extends RecyclerView.Adapter<HomeCatagoryListAdapter.ViewHolder> {
    private Context mContext;
    private List<CourseListModel.CourseInfoHome> mList;
    private OnItemClikListener mOnItemClikListener;
    private CourseListModel.CourseInfoHome data;

    public HomeCatagoryListAdapter(Context mContext, List<CourseListModel.CourseInfoHome> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_category_course_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // data is one field shared by all rows and is overwritten on every bind, so it holds the
        // most recently bound item, not necessarily the clicked one.
        data = this.mList.get(position);
        FilletTransformation transformation = new FilletTransformation(4);
        RequestOptions options = new RequestOptions().placeholder(R.drawable.shape_placeholder_bg)//图片加载出来前，显示的图片
                .skipMemoryCache(true)//是否跳过内存缓存
                .transform(transformation)
                .error(R.drawable.shape_placeholder_bg);//图片加载失败后，显示的图片
        // When getCourseKLD() is null, none of the row's views are set here.
        if (data.getCourseKLD() != null) {
            CourseDetailModel.CourseInfo courseKLD = data.getCourseKLD();
            // Only isNew == 0 hides the mark; any other value shows it.
            if (courseKLD.getIsNew() == 0) {
                holder.tvRankMark.setVisibility(View.GONE);
            } else {
                holder.tvRankMark.setVisibility(View.VISIBLE);
            }
            if (courseKLD.getResourceType() == 1 || courseKLD.getResourceType() == 2) {
                holder.ivIconVideo.setVisibility(View.VISIBLE);
                holder.ivIconCover.setVisibility(View.VISIBLE);
            } else {
                holder.ivIconVideo.setVisibility(View.GONE);
                holder.ivIconCover.setVisibility(View.GONE);
            }

            holder.tvTitle.setText(courseKLD.getCourseKLDName());
            holder.tvSecondTitle.setText(mContext.getString(R.string.score_learners_num, String.valueOf(courseKLD.getScore()),"   "+ courseKLD.getLearnersNum()));
            // Glide is started only for an Activity that is not finishing. With any other Context
            // type, no cover image is requested.
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(courseKLD.getCoverPic()).apply(options).into(holder.ivIcon);
            }

            // getPrice() is divided by 100 before formatting, so 1990 reaches price_f as 19.9.
            // Right types other than the four handled below hide the price.
            if (courseKLD.getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText(mContext.getResources().getString(R.string.price_f, courseKLD.getPrice() / 100.0));
                holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_FA6400));
            } else if (courseKLD.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_PURCHASED) {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText(R.string.purchased);
                holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else if (courseKLD.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_FREE ||
                    courseKLD.getRightType() == RightsUtil.RightType.RIGHT_DEPT_OPEN) {
                holder.tvPrice.setVisibility(View.VISIBLE);
                holder.tvPrice.setText(R.string.free);
                holder.tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            } else {
                holder.tvPrice.setVisibility(View.GONE);
            }
        }


        //如果设置了回调，则设置点击事件
        if (mOnItemClikListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback receives the current layout position, whereas the page jump
                    // reads mList at the position captured when this row was bound.
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onItemClik(holder.itemView, pos);
                    if (data != null) {
                        CourseListModel.CourseInfoHome courseInfo = mList.get(position);
                        CourseDetailModel.CourseInfo courseKLD = courseInfo.getCourseKLD();
                        Log.e("HomeCatagoryListAdapter", GsonUtil.getInstance().toJson(courseKLD));
                        if (courseKLD != null) {
                            UtilTools.jumpPageFromHome(mContext,
                                    String.valueOf(courseKLD.getCourseKLDType()),
                                    String.valueOf(courseKLD.getResourceType()),
                                    String.valueOf(courseKLD.getCourseKLDId()),
                                    null, null, null,null,null,-1L);
                        }
                    }
                }
            });

            // Listeners are attached only if a callback was set before the row is bound; rows
            // bound earlier stay without them.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClikListener.onItemLongClik(holder.itemView, pos);
                    // Returning false leaves the long press unconsumed. Under standard View touch
                    // handling, the click listener then also runs when the finger lifts, firing
                    // onItemClik and the page jump as well.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSecondTitle;
        private ImageView ivIcon;
        private TextView tvRankMark;
        private TextView tvPrice;
        private ImageView ivIconVideo;
        private ImageView ivIconCover;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSecondTitle = itemView.findViewById(R.id.tv_second_title);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            tvRankMark = itemView.findViewById(R.id.tv_rank_mark);
            tvPrice = itemView.findViewById(R.id.tv_price);
            ivIconVideo = itemView.findViewById(R.id.iv_icon_video);
            ivIconCover = itemView.findViewById(R.id.iv_icon_cover);

        }
    }

    //条目点击的回调
    public interface OnItemClikListener {
        void onItemClik(View view, int pos);

        void onItemLongClik(View view, int pos);
    }

    public void setItemClikListener(OnItemClikListener mOnItemClikListener) {
        this.mOnItemClikListener = mOnItemClikListener;
    }
}
