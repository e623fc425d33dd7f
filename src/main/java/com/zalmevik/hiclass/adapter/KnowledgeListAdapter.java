/*
 * Fills the item_knowledage_list_layout rows of search results through BaseRecyclerAdapter's
 * convert hook. Each row gets a cover image, a title with optional keyword highlighting, a score,
 * an abbreviated learner count, badges and a price label. setKeyWords stores the highlight term
 * that later binds use. Every bind also reports a search-page performance event.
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
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.SearchResultModel;
import com.zalmevik.hiclass.util.RightsUtil;
import com.zalmevik.hiclass.util.StringUtil;
import com.zalmevik.hiclass.view.BaseRecyclerAdapter;
import com.zalmevik.hiclass.view.BaseViewHolder;

import java.util.List;

public class KnowledgeListAdapter extends BaseRecyclerAdapter<SearchResultModel.Content> {
    public static final int VALUE_1 = 1;
    /**
     * Null or empty means titles are shown without highlighting.
     */
    private String mKeyWords;

    public KnowledgeListAdapter(Context context, List<SearchResultModel.Content> data) {
        super(context, R.layout.item_knowledage_list_layout, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchResultModel.Content item) {
        ImageView imageView = holder.getView(R.id.iv_image);
        TextView title = holder.getView(R.id.tv_title);
        TextView score = holder.getView(R.id.tv_score);
        TextView learnNum = holder.getView(R.id.tv_num);
        TextView textView = holder.getView(R.id.tv_course_package);
        TextView mRankMark = holder.getView(R.id.tv_rank_mark);
        ImageView iconVideo = holder.getView(R.id.iv_icon_video);
        TextView tvPrice = holder.getView(R.id.tv_price);

        String imageUrl = item.getCoverPic();
        String titleStr = item.getTitle();
        float scoreNum = item.getScore();
        int learnNumInt = item.getLearnersNum();
        int resourceType = item.getResourceType();

        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_4)))
                .placeholder(R.drawable.shape_placeholder_bg)
                .error(R.drawable.shape_placeholder_bg);
        Glide.with(mContext).load(imageUrl).apply(options).into(imageView);
        // A non-empty keyword makes StringUtil.highlight color matches in the title with
        // color_FF4B4B. A null title becomes an empty string on both paths.
        if (TextUtils.isEmpty(mKeyWords)) {
            title.setText(TextUtils.isEmpty(titleStr) ? "" : titleStr);
        } else {
            title.setText(StringUtil.highlight(mContext, TextUtils.isEmpty(titleStr) ? "" : titleStr,
                    mKeyWords, R.color.color_FF4B4B));
        }
        score.setText(scoreNum + mContext.getString(R.string.search_score));
        String num = "";
        // Counts of 10000 or more are divided by 10000 as a float, so 15000 shows as "1.5"
        // followed by the ten_thousand and learners strings.
        if (learnNumInt < 10000) {
            num += learnNumInt;
        } else {
            num += learnNumInt / 10000f + mContext.getString(R.string.ten_thousand);
        }
        num += mContext.getString(R.string.learners);
        learnNum.setText(num);
        // The new badge takes precedence. When isNew equals VALUE_1 the course-package label stays
        // hidden even if kldType is 6.
        if (item.getIsNew() == VALUE_1) {
            mRankMark.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            mRankMark.setVisibility(View.GONE);
            if (item.getKldType() == 6) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }

        // Resource types 1 and 2 show the video icon, and every other type hides it.
        if (resourceType == 1 || resourceType == 2) {
            iconVideo.setVisibility(View.VISIBLE);
        } else {
            iconVideo.setVisibility(View.GONE);
        }

        // Every branch sets visibility explicitly so that recycled rows reset. Unpriced rows
        // format price divided by 100, so 1990 becomes 19.9 in price_f. Purchased rows and rows of
        // either free kind show grey text, and any other right type hides the label.
        if (item.getRightType() == RightsUtil.RightType.RIGHT_NO_RIGHT) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(mContext.getResources().getString(R.string.price_f, item.getPrice() / 100.00d));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_FA6400));
        } else if (item.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_PURCHASED) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(R.string.purchased);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else if (item.getRightType() == RightsUtil.RightType.RIGHT_RESOURCE_FREE || item.getRightType() == RightsUtil.RightType.RIGHT_DEPT_OPEN) {
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(R.string.free);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        } else {
            tvPrice.setVisibility(View.GONE);

        }
        // Runs on every bind, so a report is made for each row shown.
        PagePerformanceReporter.getInstance().report(mContext, PageFunctionType.FUNC_SEARCH);
    }

    /**
     * Does not refresh the list, so only rows bound afterwards use the new highlight term.
     */
    public void setKeyWords(String keyWords) {
        mKeyWords = keyWords;
    }
}
