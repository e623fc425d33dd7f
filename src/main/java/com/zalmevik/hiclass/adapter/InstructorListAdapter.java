/*
 * Binds search-result entries to rows that show a rounded cover image, a title and an optional
 * department line. The title is plain text until setKeyWords supplies a keyword. After that, each
 * bound row passes its title through StringUtil.highlight with the color_FF4B4B resource.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.SearchResultModel;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.StringUtil;
import com.zalmevik.hiclass.view.BaseRecyclerAdapter;
import com.zalmevik.hiclass.view.BaseViewHolder;

import java.util.List;

public class InstructorListAdapter extends BaseRecyclerAdapter<SearchResultModel.Content> {
    private String mKeyWords;

    public InstructorListAdapter(Context context, List<SearchResultModel.Content> dataList) {
        super(context, R.layout.item_instructor_list_layout, dataList);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchResultModel.Content data) {
        ImageView mIvImage = (ImageView) holder.getView(R.id.iv_image);
        TextView mTvName = (TextView) holder.getView(R.id.tv_name);
        TextView mTvDepname = (TextView) holder.getView(R.id.tv_depname);

        String coverPic = data.getCoverPic();
        String title = data.getTitle();
        String dept = data.getDept();
        // Cropping is applied before rounding, so the corners land on the cropped bounds. A
        // placeholder shape is shown while loading, and if the load fails,
        // ImageUtil.getNameDefaultHead builds a fallback from the title.
        Glide.with(mContext).load(coverPic).transform(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4))).placeholder(R.drawable.shape_placeholder_bg)
                .error(ImageUtil.getNameDefaultHead(title)).into(mIvImage);
        // In both branches an empty or null title is turned into an empty string, so neither
        // setText nor highlight receives null.
        if (TextUtils.isEmpty(mKeyWords)) {
            mTvName.setText(!TextUtils.isEmpty(title) ? title : "");
        } else {
            mTvName.setText(StringUtil.highlight(mContext, !TextUtils.isEmpty(title) ? title : "", mKeyWords, R.color.color_FF4B4B));
        }
        // Visibility is set in both branches because a recycled holder may still carry the state
        // of a previous row.
        if (TextUtils.isEmpty(dept)) {
            mTvDepname.setVisibility(View.GONE);
        } else {
            mTvDepname.setText(dept);
            mTvDepname.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Affects only rows bound afterwards. Rows already on screen keep their text until they are
     * bound again.
     */
    public void setKeyWords(String keyWords) {
        mKeyWords = keyWords;
    }
}
