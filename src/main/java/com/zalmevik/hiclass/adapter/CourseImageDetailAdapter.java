/*
 * Fills a RecyclerView with one row per media entry: the image is loaded as a bitmap, stretched to
 * screen width with a height that keeps its aspect ratio, and three text views can overlay a
 * watermark. Each view holder keeps the Glide target of its current load so that a later bind can
 * cancel it before starting a new one. Calling setWatermark changes text shared by all rows and
 * rebinds them, and a row click is passed to an optional listener with its position.
 */
package com.zalmevik.hiclass.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.listener.RecyclerViewItemClickListener;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.ScreenUtil;

import java.util.List;

public class CourseImageDetailAdapter extends RecyclerView.Adapter<CourseImageDetailAdapter.CourseImageDetailViewHolder> {

    private List<CourseDetailModel.MediaInfo> mList;
    private RecyclerViewItemClickListener mListener;
    /**
     * Starts empty, so the three watermark views stay hidden until setWatermark is given non-empty
     * text.
     */
    private String mWatermark = "";

    public CourseImageDetailAdapter(List<CourseDetailModel.MediaInfo> list) {
        this.mList = list;
    }

    public void setOnItemClickListener(RecyclerViewItemClickListener listener){
        this.mListener = listener;
    }

    public void setWatermark(String watermark){
        mWatermark = watermark;
        // The watermark applies to every row, so all visible rows are rebound to show or hide it
        // at once.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CourseImageDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CourseImageDetailAdapter.CourseImageDetailViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image_view, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseImageDetailViewHolder holder, int position) {
        // Cancels the load left over from the row this recycled holder showed before, so a slow
        // earlier image cannot arrive later and replace the new one.
        Glide.with(holder.ivContent).clear(holder.target);
        // The bitmap goes into a custom target rather than straight into the ImageView, because
        // its pixel size is needed to set the view's height before it is shown.
        holder.target = Glide.with(holder.ivContent).asBitmap().load(mList.get(position).getUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // 获取图片的宽高
                int imageWidth = resource.getWidth();
                int imageHeight = resource.getHeight();
//                  获取屏幕的宽度
                int screenWidth = ScreenUtil.getScreenWidth(holder.itemView.getContext());
//              修改图片的宽高，这里假设图片宽度和屏幕宽度相同
                ViewGroup.LayoutParams layoutParams = holder.ivContent.getLayoutParams();
                layoutParams.width = screenWidth;
                // 利用宽高比的比例关系来修改imageview的高度
                layoutParams.height = layoutParams.width * imageHeight / imageWidth;
                holder.ivContent.setLayoutParams(layoutParams);
                holder.ivContent.setImageBitmap(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
                // Runs when the request is cleared, such as by the clear call on the next bind, so
                // the view stops drawing the bitmap that was released.
                holder.ivContent.setImageDrawable(placeholder);
            }
        });

        // TextUtils.isEmpty treats null the same as an empty string, so a null watermark also
        // hides all three views.
        if (TextUtils.isEmpty(mWatermark)) {
            holder.tvWatermarkA.setVisibility(View.GONE);
            holder.tvWatermarkB.setVisibility(View.GONE);
            holder.tvWatermarkC.setVisibility(View.GONE);
        } else {
            holder.tvWatermarkA.setVisibility(View.VISIBLE);
            holder.tvWatermarkB.setVisibility(View.VISIBLE);
            holder.tvWatermarkC.setVisibility(View.VISIBLE);
            holder.tvWatermarkA.setText(mWatermark);
            holder.tvWatermarkB.setText(mWatermark);
            holder.tvWatermarkC.setText(mWatermark);
        }

        //点击回调
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                // Reports the position the row had when it was bound.
                mListener.onClick(v, position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class CourseImageDetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivContent;
        /**
         * Null until the first bind, then replaced on every bind so the next bind can clear it.
         */
        private CustomTarget<Bitmap> target;

        private TextView tvWatermarkA;
        private TextView tvWatermarkB;
        private TextView tvWatermarkC;

        CourseImageDetailViewHolder(View itemView) {
            super(itemView);
            ivContent = (ImageView) itemView.findViewById(R.id.iv_content);
            tvWatermarkA = (TextView) itemView.findViewById(R.id.tv_watermark_a);
            tvWatermarkB = (TextView) itemView.findViewById(R.id.tv_watermark_b);
            tvWatermarkC = (TextView) itemView.findViewById(R.id.tv_watermark_c);
        }
    }
}
